/*
 * Turns the display request into a linear video request under message id 2114, limited to 15 to 30
 * seconds. Protocol and MIME values are appended straight onto baseUrl as repeated vprotocol and
 * vmime parameters, one per value.
 */
package app.core;

public class VideoVastRequest extends DisplayAdRequest {

	public VideoVastRequest(final String apiKey, final String siteId) {
		super(2114, apiKey, siteId);
		addParameter("o_fmt", "video");
		addParameter("vlinearity", "1");
		addParameter("vmax", "30");
		addParameter("vmin", "15");
		// appendParam writes each pair directly onto baseUrl, so all four vprotocol values appear
		// in this order.
		appendParam("vprotocol", "1");
		appendParam("vprotocol", decodeString((byte)0, 0, (byte)0).intern());
		appendParam("vprotocol", "4");
		appendParam("vprotocol", "5");

		// Adds one vmime per entry in AdUtils.videoTypes, each prefixed with "video/".
		for (final String type : AdUtils.videoTypes) {
			appendParam("vmime", "video/" + type);
		}

	}

	private void appendParam(final String paramName, final String paramValue) {
		baseUrl += "&" + paramName + "=" + paramValue;
	}

	// Obfuscated string table and its decoder
	private static final byte[] decodeTable = new byte[]{
	        12,
	        93,
	        -113,
	        68,
	};

	private static int stateA = 0;
	private static int stateB = 1;
	private static int stateC = 214;

	/**
	 * Writes one start byte from seed, then adds table bytes read from an index set by salt,
	 * filling length*2+1 bytes. It also updates stateA on every loop pass.
	 */
	private static String decodeString(final byte seed, final int length, final byte salt) {
		final byte[] source = decodeTable;
		final byte[] destination = new byte[length * 2 + 1];
		int i = 0;
		int offset = 50 - seed * 2;
		int in = 3 - salt * 2;
		int step;

		if (source == null) {
			step = destination.length;
		} else {
			in++;
			destination[i++] = (byte)offset;
			if (i == destination.length) {
				return new String(destination, 0);
			}
			step = source[in];
		}

		for (;;) {
			offset += step;
			stateA = (stateB + 49) % 128;
			in++;
			destination[i++] = (byte)offset;
			if (i == destination.length) {
				return new String(destination, 0);
			}
			step = source[in];
		}
	}
}
