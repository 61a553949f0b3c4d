/*
 * Checks that extractAttributes reads quoted key="value" pairs and rejects text that is not made
 * of them.
 */
package de.dv.sbu.filehandler.ftl.dataprovider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Map;

import org.junit.Test;

/**
 * Reading attributes of source tags
 */
public class UtilTest {

	@Test
	public void extractAttributesReadsQuotedPairsAndRejectsOtherText() {
		// Spaces around = and around the whole text are allowed, and a quoted value keeps its
		// commas and spaces.
		Map<String, String> attributes = Util.extractAttributes(" title = \"A, B and C\"  lang=\"en\" ");
		assertEquals(2, attributes.size());
		assertEquals("A, B and C", attributes.get("title"));
		assertEquals("en", attributes.get("lang"));
		// An unquoted value does not match a pair, so the text is rejected.
		assertThrows(IllegalArgumentException.class, () -> Util.extractAttributes("title=A"));
	}
}
