/*
 * Reads through the shared ModulesModel singleton, so both tests see the same configuration: one
 * checks lookups by module and key that exist, the other what each lookup gives for an absent
 * module or key.
 */
package com.melralor.appcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The module configuration that the app's start binds from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesModelTest {

    private final ModulesModel model = ModulesModel.getInstance();

    @Test
    public void servesTheClassesOperationsAndColoursOfAModule() {
        // getClass here is ModulesModel's lookup by module and key, not Object.getClass.
        assertEquals("com.melralor.message.MessageActivity", model.getClass("message", "activity"));
        assertEquals("msgGetConversationClient", model.getMashupName("message", "conversation"));
        assertEquals("authLoginLightClient", model.getMashupName("app", "dailyLogin"));
        // getCustomColor returns the parsed colour int of the same appearance entry the next line
        // reads as text.
        assertEquals(Color.parseColor("#BDBDBD"), model.getCustomColor("event", "header_bottom_line_color"));
        assertEquals("#BDBDBD", model.getAppearance("event").get("header_bottom_line_color"));
        assertEquals("view_count", model.getStringFromModule("message", "message_view"));
        assertEquals("https://server.example", model.getStringFromModule("app", "server"));
        assertEquals(2, model.getJSONArrayConfig("event", "roles").length());
    }

    @Test
    public void answersAMissingKeyWithNothing() {
        assertNull(model.getClass("course", "list"));
        assertNull(model.getMashupName("announcement", "list"));
        assertNull(model.getStringFromModule("message", "missing"));
        assertNull(model.getHeaderBgImage("event"));
        // A missing array comes back empty, not null, unlike the string lookups above.
        assertEquals(0, model.getJSONArrayConfig("announcement", "roles").length());
        try {
            // A null module throws IllegalArgumentException instead of returning null.
            model.getCustomColor(null, "header_title_color");
            fail("a missing colour must throw");
        } catch (IllegalArgumentException expected) {
        }
    }
}
