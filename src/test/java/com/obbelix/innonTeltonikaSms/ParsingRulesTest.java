/*
 * Checks, with no station running, how BJsonResponseHandler walks dotted paths with array indexes
 * and which reads come back as null, and which phone numbers and IP addresses innonUtil accepts.
 * Each test builds its input inline and asserts plain return values.
 */
package com.obbelix.innonTeltonikaSms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelix.innonTeltonikaSms.conn.BJsonResponseHandler;
import com.obbelix.innonTeltonikaSms.utils.innonUtil;

import org.junit.jupiter.api.Test;

/** How the router's answers, phone numbers and base URL hosts are read. */
class ParsingRulesTest
{
  @Test
  void jsonPathsWithArrayIndexesAndMissingKeys()
  {
    // The JSON covers each case the path reader branches on: a string, a number, the text "true",
    // a JSON null, and an array of objects whose second element nests an array inside an array.
    BJsonResponseHandler json = new BJsonResponseHandler("{\"success\":true,\"data\":{\"token\":\"abc\","
        + "\"expires\":299,\"ok\":\"true\",\"none\":null,\"modems\":[{\"id\":\"1-1\"},{\"id\":\"2-1\",\"grid\":[[5,6]]}]}}");
    assertEquals("abc", json.getValue("data.token"));
    assertEquals("2-1", json.getValue("data.modems[1].id"));
    // Two indexes sit in one segment here. The second group of SEGMENT is "[0][1]", and INDEX
    // finds 0 and then 1, so the read goes from the grid to [5,6] and then to 6.
    assertEquals(6, json.getIntValue("data.modems[1].grid[0][1]"));
    assertEquals(299, json.getIntValue("data.expires"));
    assertEquals(Boolean.TRUE, json.getBooleanValue("success"));
    assertTrue(json.hasKey("data.modems[0]"));

    // Only a real JSON boolean counts, so the string "true" is not parsed into one.
    assertNull(json.getBooleanValue("data.ok"), "a text is not a boolean");
    assertNull(json.getBooleanValue("data.missing"));
    // The text "abc" fails Integer.valueOf, and the caught NumberFormatException reads as null.
    assertNull(json.getIntValue("data.token"));
    // Index 2 is past the last of the two modems, and JSONArray.opt returns null for it.
    assertNull(json.getValue("data.modems[2].id"));
    // The token is a string rather than a JSONObject, so stepping into id gives null instead of
    // throwing.
    assertNull(json.getValue("data.token.id"));
    // find maps JSONObject.NULL to Java null, so getValue returns null and not the text "null".
    assertNull(json.getValue("data.none"));
    assertFalse(json.hasKey("errors"));
    assertEquals("Unknown", json.getSafeValue("data.model", "Unknown"));
    assertEquals("abc", json.getSafeValue("data.token", "Unknown"));
  }

  @Test
  void phoneNumbers()
  {
    assertTrue(innonUtil.isValidPhoneNumber("+447700900123"));
    // After a leading plus, spaces, parentheses, dashes and dots between the digits are expected
    // to pass.
    assertTrue(innonUtil.isValidPhoneNumber("+44 (0) 7700-900.123"));
    assertFalse(innonUtil.isValidPhoneNumber(""));
    assertFalse(innonUtil.isValidPhoneNumber(" - "));
    // A plus that is not at the start is rejected, and so is a letter in the next case.
    assertFalse(innonUtil.isValidPhoneNumber("44+7700"));
    assertFalse(innonUtil.isValidPhoneNumber("0770090012a"));
  }

  @Test
  void ipAddresses()
  {
    assertTrue(innonUtil.isValidIpAddress("127.0.0.1"));
    assertTrue(innonUtil.isValidIpAddress("255.255.255.0"));
    assertFalse(innonUtil.isValidIpAddress(null));
    assertFalse(innonUtil.isValidIpAddress(""));
    assertFalse(innonUtil.isValidIpAddress("256.0.0.1"));
    assertFalse(innonUtil.isValidIpAddress("10.0.0"));
    // The check rejects a host with a port appended, so only a bare dotted quad passes.
    assertFalse(innonUtil.isValidIpAddress("127.0.0.1:8443"));
    assertFalse(innonUtil.isValidIpAddress("router.lan"));
  }
}
