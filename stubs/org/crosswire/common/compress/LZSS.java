/*
 * Replacement of the outside class org.crosswire.common.compress.LZSS, which no Maven registry
 * serves. Own code, written from its one caller (LzssCompressor: new LZSS(InputStream), then
 * compress()) and the standard LZSS format:
 * - a 4096-byte ring buffer whose first 4096 - 18 bytes start as spaces, writing from 4096 - 18;
 * - a flag byte before each group of up to 8 items, bit n (lowest first) for item n: 1 = literal;
 * - a literal is one byte; a match of 3 to 18 bytes is two bytes: the low 8 bits of its ring
 *   position, then the high 4 bits of the position and (length - 3) in the low 4 bits.
 */
package org.crosswire.common.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LZSS {
	private static final int RING_SIZE = 4096;
	private static final int MAX_MATCH = 18;
	private static final int MIN_MATCH = 3;
	private static final int HASH_SIZE = 1 << 15;
	private static final int MAX_CHAIN = 256;

	private final InputStream input;

	public LZSS(InputStream input) {
		this.input = input;
	}

	/**
	 * Reads the whole input and returns it compressed.
	 */
	public ByteArrayOutputStream compress() throws IOException {
		byte[] data = input.readAllBytes();
		int start = RING_SIZE - MAX_MATCH;
		// The text as the ring buffer sees it: the initial spaces, then the input. Index i sits
		// at ring position i % RING_SIZE.
		byte[] text = new byte[start + data.length];
		java.util.Arrays.fill(text, 0, start, (byte) ' ');
		System.arraycopy(data, 0, text, start, data.length);

		int[] head = new int[HASH_SIZE];
		java.util.Arrays.fill(head, -1);
		int[] prev = new int[text.length];

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] group = new byte[1 + 8 * 2];
		int groupLength = 1;
		int itemCount = 0;

		int inserted = 0;
		int cur = start;
		while (cur < text.length) {
			// Every position before cur can be a match start.
			while (inserted < cur) {
				if (inserted + MIN_MATCH <= text.length) {
					int h = hash(text, inserted);
					prev[inserted] = head[h];
					head[h] = inserted;
				}
				inserted++;
			}

			int limit = Math.min(MAX_MATCH, text.length - cur);
			int bestLength = 0;
			int bestPos = 0;
			if (limit >= MIN_MATCH) {
				int candidate = head[hash(text, cur)];
				int chain = 0;
				while (candidate >= 0 && cur - candidate <= start && chain < MAX_CHAIN) {
					int length = 0;
					while (length < limit && text[candidate + length] == text[cur + length]) {
						length++;
					}
					if (length > bestLength) {
						bestLength = length;
						bestPos = candidate;
						if (length == limit) {
							break;
						}
					}
					candidate = prev[candidate];
					chain++;
				}
			}

			if (bestLength >= MIN_MATCH) {
				int ringPos = bestPos % RING_SIZE;
				group[groupLength++] = (byte) ringPos;
				group[groupLength++] = (byte) (((ringPos >> 4) & 0xF0) | (bestLength - MIN_MATCH));
				cur += bestLength;
			} else {
				group[0] |= (byte) (1 << itemCount);
				group[groupLength++] = text[cur];
				cur++;
			}

			if (++itemCount == 8) {
				out.write(group, 0, groupLength);
				group[0] = 0;
				groupLength = 1;
				itemCount = 0;
			}
		}
		if (itemCount > 0) {
			out.write(group, 0, groupLength);
		}
		return out;
	}

	private static int hash(byte[] text, int pos) {
		int key = ((text[pos] & 0xFF) << 16) | ((text[pos + 1] & 0xFF) << 8) | (text[pos + 2] & 0xFF);
		return (key * 0x9E3779B1 >>> 17) & (HASH_SIZE - 1);
	}
}
