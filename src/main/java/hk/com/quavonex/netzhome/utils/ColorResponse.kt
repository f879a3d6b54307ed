package hk.com.quavonex.netzhome.utils

import hk.com.quavonex.netzhome.Model.Common

class ColorResponse(color_rgb:Int?,colorKelvin:Int?){
    var colorRGB:Int? = color_rgb
    var colorKelvin:Int? = colorKelvin


    /**
     * Throws if colorKelvin is null, because of the non-null assertion; set colorKelvin before
     * reading this.
     */
    val RGBFromKelvin:Int?
        get() = Common.getKelvinDisplayColor(colorKelvin!!)

    companion object
}
