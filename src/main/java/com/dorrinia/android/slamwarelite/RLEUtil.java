package com.dorrinia.android.slamwarelite;

import java.io.ByteArrayOutputStream;

public class RLEUtil {
	/**
	 * Input is "RLE", start flag, end flag, a 4-byte output size, then the stream. Fewer than 9
	 * bytes throws ArrayIndexOutOfBoundsException.
	 */
	public static byte[] decode(byte[] data) throws IllegalArgumentException {
		ByteArrayOutputStream decodedStream = new ByteArrayOutputStream();

		if (data[0] != 'R' || data[1] != 'L' || data[2] != 'E') {
			throw new IllegalArgumentException();
		}

		byte startFlag = data[3];
		byte endFlag = data[4];
		long imageSize = 0;

		// big-endian 32-bit size of the decoded data
		int index = 5;
		for (int i = 0; i < 4; i++) {
			// The mask stops sign extension; bytes 00 00 01 2C give 300.
			imageSize = ((imageSize << 8) | ((int) data[index] & 0xFF));
			index++;
		}

		while (index < data.length) {
			byte repeatByte;
			int repeatTimes = 1;
			byte flag = data[index++];

			// A run count is unsigned, 1 to 255, because 0 is taken by the escapes below.
			if (flag == startFlag) {
				// A start flag must be followed by at least one byte.
				if (data[index] == 0) {
					index++;
					// flag, 0, endFlag: the two flag bytes swap roles
					if (index < data.length && endFlag == data[index]) {
						repeatByte = data[index];
						endFlag = startFlag;
						startFlag = repeatByte;
						index++;
						continue;
					}

					// flag, 0: the flag byte itself as a literal
					repeatTimes = 1;
					repeatByte = flag;
				} else {
					// flag, count, value: a run of value
					repeatTimes = data[index++] & 0xFF;
					repeatByte = data[index++];
				}
			} else {
				repeatByte = flag;
			}

			// Output stops at the declared size; extra input is still read and dropped, and short
			// input gives a shorter array.
			while (repeatTimes > 0 && decodedStream.size() < imageSize) {
				decodedStream.write(repeatByte);
				repeatTimes--;
			}
		}

		return decodedStream.toByteArray();
	}
}
