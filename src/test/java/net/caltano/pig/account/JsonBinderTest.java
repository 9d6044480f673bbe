/*
 * Checks JsonBinder's rules through Shape. Setters annotated with @JsonProperty receive values by
 * exact key, including setters inherited from a superclass. An array becomes one call per element,
 * and nested objects are made and bound in turn. The settings.json asset binds through the same
 * setters. The class extends AppTest only to have a Robolectric application for the asset read.
 */
package net.caltano.pig.account;

import net.caltano.json.JsonBinder;
import net.caltano.json.JsonProperty;
import net.caltano.pig.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The binding rules that every response and settings.json rest on. */
public class JsonBinderTest extends AppTest {

    /**
     * Base checks that annotated setters declared in a superclass are found.
     */
    public static class Base {
        String inherited;

        @JsonProperty("inherited")
        public void setInherited(String value) {
            inherited = value;
        }
    }

    public static class Shape extends Base {
        /**
         * text starts as "kept" so that a setter receiving null can be told apart from a setter
         * that never ran.
         */
        String text = "kept";
        boolean flag;
        int count;
        long time;
        float points;
        double score;
        boolean upper;
        final List<Shape> children = new ArrayList<>();
        final List<String> values = new ArrayList<>();

        @JsonProperty("text") public void setText(String v) { text = v; }
        @JsonProperty("flag") public void setFlag(boolean v) { flag = v; }
        @JsonProperty("count") public void setCount(int v) { count = v; }
        @JsonProperty("time") public void setTime(long v) { time = v; }
        @JsonProperty("points") public void setPoints(float v) { points = v; }
        @JsonProperty("score") public void setScore(double v) { score = v; }
        /**
         * The key has a capital S while the input has 'selected', so this setter must not fire.
         */
        @JsonProperty("Selected") public void setUpper(boolean v) { upper = v; }
        /**
         * In the input, 'child' is an array at the top but a lone object inside the first child,
         * so the binder must also accept a single object as one element.
         */
        @JsonProperty("child") public void addChild(Shape v) { children.add(v); }
        @JsonProperty("values") public void addValue(String v) { values.add(v); }
        /**
         * page, id and items are used only by the settings.json binding: pages and items go into
         * children, and id goes into text.
         */
        @JsonProperty("page") public void addPage(Shape v) { children.add(v); }
        @JsonProperty("id") public void setId(String v) { text = v; }
        @JsonProperty("items") public void addItem(Shape v) { children.add(v); }
    }

    @Test
    public void bindsEachTypeArraysNestingInheritanceAndAssets() throws Exception {
        Shape shape = new Shape();
        // The JSON uses single quotes, which org.json's lenient parser accepts.
        JsonBinder.bind(new JSONObject("{'text':null,'flag':true,'count':3,'time':1600000000123,"
                + "'points':2.5,'score':0.125,'selected':true,'inherited':'up',"
                + "'child':[{'count':1,'child':{'count':2}},{'count':3}],'values':['a','b']}"), shape);
        // a JSON null reaches a String setter as null, not as the text "null"
        assertNull(shape.text);
        assertTrue(shape.flag);
        assertEquals(3, shape.count);
        // 1600000000123 is beyond the int range, so it only survives through a long setter.
        assertEquals(1600000000123L, shape.time);
        assertEquals(2.5f, shape.points, 0);
        assertEquals(0.125, shape.score, 0);
        // keys are case-sensitive
        assertEquals(false, shape.upper);
        assertEquals("up", shape.inherited);
        // one call per element; nested objects are made and bound in turn
        assertEquals(2, shape.children.size());
        assertEquals(1, shape.children.get(0).count);
        assertEquals(2, shape.children.get(0).children.get(0).count);
        assertEquals(3, shape.children.get(1).count);
        assertEquals("[a, b]", shape.values.toString());

        Shape settings = new Shape();
        // A binder made with the application reads settings.json from its assets; each page is
        // then listed by its id.
        new JsonBinder(RuntimeEnvironment.getApplication()).bind("settings.json", settings);
        List<String> pages = new ArrayList<>();
        for (Shape page : settings.children) {
            pages.add(page.text);
        }
        assertTrue(pages.toString(), pages.contains("about"));
        // The about page must carry its own nested items.
        assertTrue(settings.children.get(pages.indexOf("about")).children.size() > 0);
    }
}
