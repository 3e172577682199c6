/*
 * Checks the app's static helpers directly, without screens: number formatting and rounding,
 * bitcoin address and URI recognition, MD5 digests, QR encoding, scaled image downloads, the
 * signed query strings DataHelper builds, and the letter order of the contact comparator. Most
 * tests call pure helpers. The download test starts the local test server with Host.serve and
 * stops it in a finally block. The query test resets Host and writes the current user id into the
 * app preferences before reading queries that carry it.
 */
package com.tellarix.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tellarix.app.Host;
import com.tellarix.app.model.SortModel;
import com.tellarix.app.wallet.WalletTabTest;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: amounts, addresses, digests, QR codes, pictures, server queries, contact order. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void amountsAreRoundedAndTrimmed() {
		// Both formatters keep trailing zeros: 3.456 is rounded to 3.46, and 0.5 is padded to
		// 0.50.
		assertEquals("3.46", Tools.formatTwoDecimals(3.456));
		assertEquals("0.50", Tools.formatTwoDecimals(0.5));
		assertEquals("0.00000001", Tools.formatEightDecimals(0.00000001));
		// CNY to BTC at a rate: eight places, half up.
		assertEquals("0.33333333", Tools.divideAndFormat8("1", 3, null));
		assertEquals("0.66666667", Tools.divideAndFormat8("2", 3, null));
		// A zero rate and an amount that is not a number both fall back to the string 0.0 instead
		// of throwing.
		assertEquals("0.0", Tools.divideAndFormat8("1", 0, null));
		assertEquals("0.0", Tools.divideAndFormat8("abc", 3, null));
		// BTC to CNY: two places, half up.
		assertEquals("2469.14", Tools.multiplyAndFormat2("0.5", 4938.275, null));
		assertEquals("0.0", Tools.multiplyAndFormat2("", 4938.0, null));
		// Only zeros after the point are dropped, and the point goes too when nothing is left
		// after it; 100 keeps its zeros because it has no point.
		assertEquals("1.5", Tools.trimTrailingZeros("1.500"));
		assertEquals("2", Tools.trimTrailingZeros("2.000"));
		assertEquals("100", Tools.trimTrailingZeros("100"));
	}

	@Test
	public void walletAddressesAndBitcoinUrisAreChecked() {
		// Plain addresses starting with 1 or 3 pass, and a bitcoin: URI passes with a query part
		// after the address.
		String address = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";
		assertTrue(Tools.isBitcoinAddress(address));
		assertTrue(Tools.isBitcoinAddress("3J98t1WpEZ73CNmQviecrnyiWrnqRhWNLy"));
		assertTrue(Tools.isBitcoinAddress("bitcoin:" + address + "?amount=1.2&label=x"));
		// Refused: a leading 2, a final 0 (a character outside the Base58 alphabet), a string far
		// too short, and any scheme other than bitcoin.
		assertFalse(Tools.isBitcoinAddress("2BoatSLRHtKNngkdXEeobR76b53LETtpyT"));
		assertFalse(Tools.isBitcoinAddress("1BoatSLRHtKNngkdXEeobR76b53LETtpy0"));
		assertFalse(Tools.isBitcoinAddress("1BoatSLRHt"));
		assertFalse(Tools.isBitcoinAddress("litecoin:" + address));
		// Whitespace alone counts as empty, and null is not "not empty".
		assertTrue(StringUtil.isEmpty("  "));
		assertFalse(StringUtil.isNotEmpty(null));
	}

	@Test
	public void md5MatchesTheKnownDigests() throws Exception {
		// The digest comes back as upper-case hex, and null is hashed like the empty string.
		assertEquals("D41D8CD98F00B204E9800998ECF8427E", MD5Utils.md5(""));
		assertEquals("D41D8CD98F00B204E9800998ECF8427E", MD5Utils.md5(null));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Utils.md5("abc"));
		assertEquals("57EDF4A22BE3C955AC49DA2E2107B67A",
				MD5Utils.md5("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
		// a text beyond ASCII: all of its UTF-8 bytes
		byte[] digest = MessageDigest.getInstance("MD5").digest("比特汇 password".getBytes(StandardCharsets.UTF_8));
		// %032X pads the BigInteger to 32 digits, so a digest starting with zero bytes still
		// compares in full.
		assertEquals(String.format("%032X", new BigInteger(1, digest)), MD5Utils.md5("比特汇 password"));
	}

	@Test
	public void qrCodesKeepTextBeyondLatin() throws Exception {
		// Encodes a non-Latin text into a 300×300 bitmap and decodes it back with
		// WalletTabTest.qr, so every character must survive the round trip.
		assertEquals("比特汇 收款", WalletTabTest.qr(EncodingHandler.createQrCodeBitmap("比特汇 收款", 300, 300)));
	}

	@Test
	public void aCroppedDownloadKeepsTheImagesProportions() throws Exception {
		// The image root is the API base with its api/client/ part removed.
		String root = Host.serve(0).base().replace("api/client/", "");
		try {
			// With the flag set, the requested size fixes the width and the height follows:
			// 200×150 at 100 is scaled by 0.5 to 100×75.
			Bitmap landscape = Tools.downloadBitmap(root + "img/news-1.jpg", 100, true); // 200 x 150
			assertEquals(100, landscape.getWidth());
			assertEquals(75, landscape.getHeight());
			Bitmap portrait = Tools.downloadBitmap(root + "img/welcome-1.jpg", 300, true); // 480 x 800
			// 480×800 at 300 scales by 300/480 = 0.625, giving a height of 800 × 0.625 = 500.
			assertEquals(500, portrait.getHeight());
		} finally {
			Host.stop();
		}
	}

	@Test
	public void queriesNameTheUserAndEncodeTheirTexts() {
		// Host.reset clears shared state before the singleton DataHelper is read.
		Host.reset();
		DataHelper helper = DataHelper.getInstance(RuntimeEnvironment.getApplication());
		String pwd = MD5Utils.md5("secret1");
		// The signInfo is the MD5 of the name and the hashed password joined by &, followed by the
		// signing key.
		assertEquals("userName=alice&passwd=" + pwd + "&signInfo="
				+ MD5Utils.md5("alice&" + pwd + "&YOUR_SIGN_KEY"),
				helper.buildLoginQuery("alice", "secret1"));

		// loadCurrentUserId reads the id just written, so every later query starts with userId=42.
		helper.getAppPreferences().edit().putString("current_user_id", "42").commit();
		helper.loadCurrentUserId();
		assertEquals("42", helper.getUserId());
		// An empty maxId stays in the query as an empty value instead of being dropped.
		assertTrue(helper.buildPageQuery("", 15, 30).startsWith("userId=42&pagesize=15&index=30&maxId=&signInfo="));
		// Chinese text is URL-encoded as UTF-8, and spaces become +.
		assertTrue(helper.buildAddressQuery("张三", "110101199001011234", "北京 1号")
				.startsWith("userId=42&realName=%E5%BC%A0%E4%B8%89&identity=110101199001011234&address=%E5%8C%97%E4%BA%AC+1%E5%8F%B7&signInfo="));
		// The trade password is hashed, the remark is encoded, and signInfo (32 word characters)
		// sits before the unencoded CNY amount, rate, flag and anonymous fields.
		assertTrue(helper.buildTransferQuery("trade1", "13800000000", "0.5", "午饭 钱", "123456", "100.00", "200.0", 0, 1)
				.matches("userId=42&trapasswd=" + MD5Utils.md5("trade1") + "&receiver=13800000000&amount=0.5"
						+ "&remark=%E5%8D%88%E9%A5%AD\\+%E9%92%B1&msgCode=123456&signInfo=\\w{32}"
						+ "&rmbAmount=100.00&rate=200.0&flag=0&anonymous=1"));
		assertTrue(helper.buildChangeTradePasswordQuery("42", "new1", "old1").startsWith(
				"userId=42&trapasswd=" + MD5Utils.md5("new1") + "&oldTrapasswd=" + MD5Utils.md5("old1")));

		// With an empty current user id, both the user preferences and the login user come back
		// null.
		helper.getAppPreferences().edit().putString("current_user_id", "").commit();
		helper.loadCurrentUserId();
		assertEquals(null, helper.getUserPreferences());
		assertEquals(null, helper.getLoginUser());
	}

	@Test
	public void contactsSortByLetterWithAtFirstAndHashLast() {
		List<SortModel> list = new ArrayList<SortModel>();
		for (String letter : Arrays.asList("Z", "#", "B", "@", "A")) {
			SortModel model = new SortModel();
			model.setSortLetters(letter);
			list.add(model);
		}
		Collections.sort(list, new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (SortModel model : list)
			order.append(model.getSortLetters());
		assertEquals("@ABZ#", order.toString());
		// two alike compare equal, both ways
		assertEquals(0, new PinyinComparator().compare(list.get(0), list.get(0)));
		SortModel hash = new SortModel();
		hash.setSortLetters("#");
		assertEquals(0, new PinyinComparator().compare(hash, list.get(4)));
		assertEquals(0, new PinyinComparator().compare(list.get(4), hash));
	}
}
