/*
 * Cipher transformation strings that can be selected by ordinal. fromOrdinal maps 1 and 2 to the
 * AES/CBC entries and every other number, 0 or 7 alike, to NONE.
 */
package app.metrics;

public enum CryptoPadding {
	NONE(""),
	CRYPTO_ALGO_PADDING_7("AES/CBC/PKCS7Padding"),
	CRYPTO_ALGO_PADDING_5("AES/CBC/PKCS5Padding");

	String algorithm;

	CryptoPadding(String padding) {
		this.algorithm = padding;
	}

	public static CryptoPadding fromOrdinal(int type) {
		for (CryptoPadding m : CryptoPadding.values()) {
			if (m.ordinal() == type) {
				return m;
			}
		}
		return NONE;
	}
}
