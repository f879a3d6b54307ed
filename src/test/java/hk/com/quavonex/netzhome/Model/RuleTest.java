/*
 * Checks that a Rule read by Gson from snake_case JSON prints, through toString, text that
 * JSONObject parses back with the same name and is_enabled values.
 */
package hk.com.quavonex.netzhome.Model;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RuleTest {

    /** A rule prints as the JSON of its fields (the screens log rules this way). */
    @Test
    public void ruleTextIsItsJson() throws Exception {
        Rule rule = new Gson().fromJson("{\"id\":\"a1b2c3d4e5\",\"name\":\"Door opens\",\"is_enabled\":true}", Rule.class);
        JSONObject printed = new JSONObject(rule.toString());
        assertEquals("Door opens", printed.getString("name"));
        assertEquals(true, printed.getBoolean("is_enabled"));
    }
}
