package hk.com.quavonex.netzhome.utils

import hk.com.quavonex.netzhome.Model.Common

class ColorResponse(color_rgb:Int?,colorKelvin:Int?){
    var ColorRGB:Int? = color_rgb
    var ColorKelvin:Int? = colorKelvin


    /**
     * Throws if ColorKelvin is null, because of the non-null assertion; set ColorKelvin before
     * reading this.
     */
    val RGBFromKelvin:Int?
        get() = Common.getKelvinDisplayColor(ColorKelvin!!)

    companion object
}
