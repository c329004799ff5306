package com.almetix.commonrequestauthority;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * OutputStream implementation which performs Base64 encoding on the output.
 * </p>
 * 
 * @see Base64Constants
 */
class Base64OutputStream extends OutputStream {
	/**
	 * Accumulates up to three input bytes as one 24-bit group; bufferCount is how many bytes it
	 * holds (0 to 3).
	 */
	private OutputStream out = null;
	private int buffer = 0;
	private int bufferCount = 0;
	private int lineCount = 0;
	private int lineLength = 0;

	/**
	 * Constructs a new Base64OutputStream which will wrap the supplied
	 * OutputStream and peform Base64 encoding on the data written to the stream.
	 * The output will be wrapped at column 76 with CRLF line breaks.
	 * 
	 * @param outputStream
	 *            the output stream to be encoded
	 */
	public Base64OutputStream(OutputStream outputStream) {
		this(outputStream, 76);
	}

	/**
	 * Constructs a new Base64OutputStream with wrapping at lineLength
	 * characters.
	 * 
	 * @param outputStream
	 *            the output stream to be encoded
	 * @param lineLength
	 *            position to wrap the output at. 0 means do not wrap.
	 */
	public Base64OutputStream(OutputStream outputStream, int lineLength) {
		out = outputStream;
		this.lineLength = lineLength;
	}

	/**
	 * Writes a single byte to the stream.
	 */
	@Override
	public void write(int b) throws IOException {
		// First byte goes to bits 16-23, second to 8-15, third to 0-7: with bufferCount 1 the
		// shift is 16 - 8 = 8.
		buffer |= (b & 0xFF) << 16 - (bufferCount * 8);
		bufferCount++;

		if (bufferCount == 3) {
			flushBlock();
		}
	}

	/**
	 * Closes the stream and the underlying stream. Block data is flushed before
	 * closing the underlying stream to ensure any 'padding' is output.
	 */
	@Override
	public void close() throws IOException {
		flushBlock();
		out.close();
	}

	/**
	 * Converts bytes in the accumulator buffer to encoded data on the
	 * underlying output stream.
	 */
	protected void flushBlock() throws IOException {
		if (bufferCount > 0) {
			// The break goes before a block, not after one, so the output never ends in CRLF.
			if (lineLength > 0 && lineCount == lineLength) {
				out.write("\r\n".getBytes());
				lineCount = 0;
			}

			// Each shift pair takes the next 6 of the 24 bits: << 8 >>> 26 gives bits 18-23, << 14
			// >>> 26 gives bits 12-17.
			char b1 = Base64Constants.base64Alphabet
					.charAt(buffer << 8 >>> 26);
			char b2 = Base64Constants.base64Alphabet.charAt(buffer << 14
					>>> 26);
			// One buffered byte yields two pad characters and two bytes yield one.
			char b3 = bufferCount < 2 ? Base64Constants.padChar : Base64Constants.base64Alphabet
					.charAt(buffer << 20 >>> 26);
			char b4 = bufferCount < 3 ? Base64Constants.padChar : Base64Constants.base64Alphabet
					.charAt(buffer << 26 >>> 26);

			out.write(b1);
			out.write(b2);
			out.write(b3);
			out.write(b4);

			lineCount += 4;
			bufferCount = 0;
			buffer = 0;
		}
	}
}
