package com.zendatro.oauth;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * rsync-style transfer of a file between two copies. One side describes its copy by the checksums
 * of its whole blocks ("bs" the block size, "r" the rolling checksums, "md5" the strong ones, each
 * list comma-separated); the other side answers with a delta: for each part of its copy either
 * 'B' and the index of a block the first side has, or 'L', a length and the bytes themselves.
 */
public class RsyncUtils {

	/**
	 * The syncfrom_req parameters: the repo, the share flag and the checksums "bs", "r" and "md5"
	 * of the whole blocks of data, the local copy.
	 */
	public static HashMap<String, String> gen_hashmap(String repo, byte[] data, int blockSize, int share) {
		StringBuilder weak = new StringBuilder();
		StringBuilder strong = new StringBuilder();
		// A trailing part shorter than blockSize gets no checksum and always travels as literal
		// bytes; a blockSize of 0 or less gives empty lists.
		for (int start = 0; blockSize > 0 && start + blockSize <= data.length; start += blockSize) {
			// Ten bytes with blockSize 4 give two checksums in each list; the last 2 bytes are
			// left out.
			if (start > 0) {
				weak.append(',');
				strong.append(',');
			}
			weak.append(rolling(data, start, blockSize));
			strong.append(md5(data, start, blockSize));
		}
		HashMap<String, String> sums = new HashMap<String, String>();
		sums.put("bs", String.valueOf(blockSize));
		sums.put("r", weak.toString());
		sums.put("md5", strong.toString());
		sums.put("repo", repo);
		sums.put("share", String.valueOf(share));
		return sums;
	}

	/** The delta that turns the copy described by sums ("bs", "r", "md5") into newData. */
	public static byte[] produce_asm(byte[] newData, HashMap<String, String> sums) {
		// bs must be the block size the sums were made with, or block indexes point at the wrong
		// bytes.
		int bs = Integer.parseInt(sums.get("bs"));
		Map<Long, List<Integer>> blocks = new HashMap<Long, List<Integer>>();
		String[] weak = sums.get("r").split(",");
		String[] strong = sums.get("md5").split(",");
		// An empty "r" splits to one empty string, and the loop stops on it, leaving no blocks.
		for (int i = 0; bs > 0 && i < weak.length && weak[i].length() > 0; i++) {
			Long key = Long.valueOf(weak[i]);
			// Blocks with equal rolling sums share a key, and the md5 picks between them.
			if (!blocks.containsKey(key)) {
				blocks.put(key, new ArrayList<Integer>());
			}
			blocks.get(key).add(i);
		}
		ByteArrayOutputStream delta = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(delta);
		ByteArrayOutputStream literal = new ByteArrayOutputStream();
		try {
			int pos = 0;
			// -1 marks that no full window is left; real sums are never negative, since they fit
			// in 32 bits.
			long sum = bs > 0 && bs <= newData.length ? rolling(newData, 0, bs) : -1;
			while (pos < newData.length) {
				int match = -1;
				if (sum >= 0 && blocks.containsKey(sum)) {
					String md5 = md5(newData, pos, bs);
					for (int index : blocks.get(sum)) {
						if (strong[index].equals(md5)) {
							match = index;
							break;
						}
					}
				}
				if (match >= 0) {
					// Pending literals go out before the block reference, so the delta keeps the
					// file's order.
					flush(out, literal);
					out.writeByte('B');
					out.writeInt(match);
					pos += bs;
					// After a match the window starts afresh at the new position and is computed
					// in full.
					sum = pos + bs <= newData.length ? rolling(newData, pos, bs) : -1;
				} else {
					literal.write(newData[pos]);
					// Rolls forward only while a whole window still fits after pos; near the end
					// only literal bytes remain.
					if (sum >= 0 && pos + bs < newData.length) {
						sum = roll(sum, newData[pos], newData[pos + bs], bs);
					} else {
						sum = -1;
					}
					pos++;
				}
			}
			flush(out, literal);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return delta.toByteArray();
	}

	/** Applies delta to local, whose blocks are blockSize long, and returns the new file. */
	public static byte[] generateNewFile(byte[] local, byte[] delta, int blockSize) {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(delta));
		try {
			// available is exact here, since a byte array stream knows how many bytes remain.
			while (in.available() > 0) {
				int op = in.readByte();
				if (op == 'B') {
					// Index i copies bytes i*blockSize to (i+1)*blockSize-1: index 2 with
					// blockSize 512 copies bytes 1024 to 1535.
					file.write(local, in.readInt() * blockSize, blockSize);
				} else if (op == 'L') {
					// The length is 4 bytes, big-endian, as flush writes it.
					byte[] bytes = new byte[in.readInt()];
					in.readFully(bytes);
					file.write(bytes);
				} else {
					throw new IllegalArgumentException("bad delta");
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return file.toByteArray();
	}

	/**
	 * Writes 'L', a 4-byte length and the bytes, then empties the buffer; does nothing when the
	 * buffer is empty.
	 */
	private static void flush(DataOutputStream out, ByteArrayOutputStream literal) throws IOException {
		if (literal.size() > 0) {
			out.writeByte('L');
			out.writeInt(literal.size());
			literal.writeTo(out);
			literal.reset();
		}
	}

	private static long rolling(byte[] data, int start, int len) {
		long a = 0, b = 0;
		for (int i = 0; i < len; i++) {
			a += data[start + i] & 0xff;
			b += (long) (len - i) * (data[start + i] & 0xff);
		}
		// Low 16 bits hold the byte sum, high 16 the sum weighted by distance from the end: bytes
		// 1 and 2 give a = 3, b = 2*1 + 1*2 = 4, and 0x40003.
		return (a & 0xffff) | ((b & 0xffff) << 16);
	}

	private static long roll(long sum, byte out, byte in, int len) {
		// Drops the out byte and adds the in byte without a rescan; the result must equal
		// rolling() of the next window.
		long a = ((sum & 0xffff) - (out & 0xff) + (in & 0xff)) & 0xffff;
		long b = (((sum >> 16) & 0xffff) - (long) len * (out & 0xff) + a) & 0xffff;
		return a | (b << 16);
	}

	private static String md5(byte[] data, int start, int len) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data, start, len);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
