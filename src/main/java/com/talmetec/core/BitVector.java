package com.talmetec.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A vector of bits.
 */
class BitVector {
	/**
	 * A long vector represent all the bits in the vector, 64 bits per element.
	 */
	private long[] words;

	private transient int wordCount = 0;

	/**
	 * Creates a new BitVector with no bits.
	 */
	public BitVector() {
		this.words = new long[1];
	}

	/**
	 * Converts an array of bytes into a bit vector. The first bit in the vector
	 * will be the lowest significant bit in the first byte, and the last bit in
	 * the vector will be the most significant bit in the last byte. Trailing
	 * zero bytes in the array are not mapped into the bit vector.
	 * 
	 * @param bytes
	 *            A sequence of bytes
	 * @return A new BitVector holding the bits of the bytes array
	 */
	public static BitVector fromBytes(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes).slice().order(ByteOrder.LITTLE_ENDIAN);

		// Remove the last zero bytes. We do this by finding
		// the last zero bytes in the array and setting it in
		// the buffer limit.
		int size = buffer.remaining();
		while (size > 0 && buffer.get(size - 1) == 0) {
			--size;
		}
		long[] words = new long[(size + 7) / 8];
		((Buffer) buffer).limit(size);

		int wordIndex = 0;
		// Copy the processed buffer into the words array
		for (; buffer.remaining() >= 8; ++wordIndex) {
			words[wordIndex] = buffer.getLong();
		}
		// Remaining bytes of the last, partial word
		for (int remain = buffer.remaining(), it = 0; it < remain; ++it) {
			words[wordIndex] |= ((0xFFL & buffer.get()) << (8 * it));
		}

		return new BitVector(words);
	}

	/**
	 * Instantiates a new bit vector
	 * 
	 * @param words
	 *            The long vector which matches this bitvector. There should
	 *            not be any trailing zeros, i.e. {@code words[wordCount - 1] !=
	 *            0} unless bit vector is empty
	 */
	private BitVector(long[] words) {
		this.words = words;
		this.wordCount = words.length;
		verifyInvariants();
	}

	/**
	 * Verify all the invariants of the bit vector when assertions are enabled.
	 */
	private void verifyInvariants() {
		assert (wordCount == 0 || words[wordCount - 1] != 0);
		assert (wordCount >= 0 && wordCount <= words.length);
		assert (wordCount == words.length || words[wordCount] == 0);
	}

	/**
	 * XORs one bit vector into this.
	 * 
	 * @param rhs
	 *            A bit vector
	 */
	public final void xor(final BitVector rhs) {
		final int minCount = Math.min(wordCount, rhs.wordCount);
		if (wordCount < rhs.wordCount) {
			if (words.length < rhs.wordCount) {
				int newLength = Math.max(2 * words.length, rhs.wordCount);
				words = Arrays.copyOf(words, newLength);
			}
			wordCount = rhs.wordCount;
		}

		for (int i = 0; i < minCount; ++i) {
			words[i] ^= rhs.words[i];
		}
		if (minCount < rhs.wordCount) {
			// Copy all the remaining words
			System.arraycopy(rhs.words, minCount, words, minCount, rhs.wordCount - minCount);
		}

		// Drop trailing zero words
		while ((--wordCount) >= 0 && words[wordCount] == 0) {
			// NO OP
		}
		wordCount++;

		verifyInvariants();
	}

	/**
	 * Returns bytes array that represent this bit vector. The first bit in the
	 * vector will be the lowest significant bit in the first byte, and the last
	 * bit in the vector will be the most significant bit in the last byte.
	 * 
	 * @return A new byte array with the bit vector.
	 */
	public final byte[] toBytes() {
		if (wordCount == 0) {
			return new byte[0];
		}
		int byteCount = (wordCount - 1) * 8;
		for (long it = words[wordCount - 1]; it != 0; it >>>= 8, ++byteCount) {
			// NO OP
		}

		byte[] bytes = new byte[byteCount];
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

		for (int i = 0; i < wordCount - 1; ++i) {
			buffer.putLong(words[i]);
		}
		for (long it = words[wordCount - 1]; it != 0; it >>>= 8) {
			buffer.put((byte) (0xFF & it));
		}
		return bytes;
	}
}
