/*
 * Pins how FinalString.reSet turns chapter HTML into plain text, and how a book id becomes
 * database and zip file names.
 */
package com.mirevo.cc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FinalStringTest {

	@Test
	public void reSetCleansChapterHtml() {
		// The space before the tags goes too, and two breaks in a row give one newline.
		assertEquals("a\nb", FinalString.reSet("a <br/><br>b"));
		// &nbsp; is dropped while full-width spaces stay, &quot; and &amp; decode, [br] with the
		// breaks and newline after it collapse into one newline, and the div and script tags
		// vanish along with the script body.
		assertEquals("\u3000\u3000\"甲\"&乙\n丙", FinalString.reSet(
				"<div>&nbsp;\u3000\u3000&quot;甲&quot;&amp;乙[br]<br/>\n<br/>丙<script>show_ad();</script></div>"));
	}

	@Test
	public void namesDatabaseAndZipFiles() {
		assertEquals("12.db", FinalString.toDBName(12));
		// toZipName works from the .db name, so 12.db becomes 12.zip.
		assertEquals("12.zip", FinalString.toZipName(FinalString.toDBName(12)));
	}
}
