/*
 * Part of the stand-in for the Yixia video recorder SDK (a camera device, native code, not
 * served): writes the recorder's output as a tiny but valid MP4 made here in code, one 16x16
 * H.264 picture (uncompressed I_PCM macroblock) per second of recording, and reads a picture back
 * out of such a file for a thumbnail.
 */
package com.yixia.weibo.sdk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Builds, in memory, an MP4 with one length-prefixed IDR slice per started second of the duration
 * (2500 ms gives 3 pictures of 1000, 1000 and 500 ms), then writes ftyp, moov and mdat. The moov
 * is built twice because the stco chunk offset depends on moov's own size. lumaAt reads the whole
 * file (up to 4 MiB), walks boxes with find, and maps the time through stts to a sample. It then
 * strips emulation-prevention bytes and takes the 256 luma bytes that sit before 128 chroma bytes
 * and one trailing byte. Any parse failure gives null.
 */
final class TinyMp4 {

	static final int SIZE = 16;
	private static final int TIMESCALE = 1000;

	private TinyMp4() {
	}

	/** Writes a video of the given length (in ms, at least 1) whose pictures change each second. */
	static void write(File out, int durationMs) throws IOException {
		int frames = Math.max(1, (durationMs + 999) / 1000);
		byte[][] samples = new byte[frames][];
		for (int i = 0; i < frames; i++) {
			samples[i] = lengthPrefixed(nal(0x65, slice(i)));
		}
		byte[] sps = nal(0x67, sps());
		byte[] pps = nal(0x68, pps());

		ByteArrayOutputStream avcC = new ByteArrayOutputStream();
		DataOutputStream a = new DataOutputStream(avcC);
		a.writeByte(1);
		a.writeByte(66);
		a.writeByte(0xC0);
		a.writeByte(10);
		a.writeByte(0xFF);
		a.writeByte(0xE1);
		a.writeShort(sps.length);
		a.write(sps);
		a.writeByte(1);
		a.writeShort(pps.length);
		a.write(pps);

		ByteArrayOutputStream entry = new ByteArrayOutputStream();
		DataOutputStream e = new DataOutputStream(entry);
		e.write(new byte[6]);
		e.writeShort(1);
		e.write(new byte[16]);
		e.writeShort(SIZE);
		e.writeShort(SIZE);
		e.writeInt(0x00480000);
		e.writeInt(0x00480000);
		e.writeInt(0);
		e.writeShort(1);
		e.write(new byte[32]);
		e.writeShort(0x18);
		e.writeShort(-1);
		e.write(box("avcC", avcC.toByteArray()));

		ByteArrayOutputStream stts = new ByteArrayOutputStream();
		DataOutputStream t = new DataOutputStream(stts);
		int last = durationMs - 1000 * (frames - 1);
		t.writeInt(last == 1000 || frames == 1 ? 1 : 2);
		if (frames == 1) {
			t.writeInt(1);
			t.writeInt(Math.max(1, durationMs));
		} else if (last == 1000) {
			t.writeInt(frames);
			t.writeInt(1000);
		} else {
			t.writeInt(frames - 1);
			t.writeInt(1000);
			t.writeInt(1);
			t.writeInt(Math.max(1, last));
		}
		ByteArrayOutputStream stsz = new ByteArrayOutputStream();
		DataOutputStream z = new DataOutputStream(stsz);
		z.writeInt(0);
		z.writeInt(frames);
		int mdatSize = 8;
		for (byte[] s : samples) {
			z.writeInt(s.length);
			mdatSize += s.length;
		}
		int duration = Math.max(1, durationMs);
		byte[] stbl0 = box("stbl", fullBox("stsd", 0, ints(1), box("avc1", entry.toByteArray())),
				fullBox("stts", 0, stts.toByteArray()), fullBox("stsc", 0, ints(1, 1, frames, 1)),
				fullBox("stsz", 0, stsz.toByteArray()), fullBox("stco", 0, ints(1, 0)));
		byte[] ftyp = box("ftyp", "isom".getBytes("US-ASCII"), ints(0x200), "isomiso2avc1mp41".getBytes("US-ASCII"));
		byte[] moov = moov(stbl0, duration);
		int chunkOffset = ftyp.length + moov.length + 8;
		byte[] stbl = box("stbl", fullBox("stsd", 0, ints(1), box("avc1", entry.toByteArray())),
				fullBox("stts", 0, stts.toByteArray()), fullBox("stsc", 0, ints(1, 1, frames, 1)),
				fullBox("stsz", 0, stsz.toByteArray()), fullBox("stco", 0, ints(1, chunkOffset)));
		moov = moov(stbl, duration);

		File dir = out.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(out);
		try {
			DataOutputStream o = new DataOutputStream(fos);
			o.write(ftyp);
			o.write(moov);
			o.writeInt(mdatSize);
			o.writeBytes("mdat");
			for (byte[] s : samples) {
				o.write(s);
			}
			o.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * The 16x16 luma samples of the picture shown at the given time, or null when the file is not
	 * one that write made.
	 */
	static int[] lumaAt(File file, long timeMs) {
		if (!file.isFile() || file.length() > 4 * 1024 * 1024) {
			return null;
		}
		try {
			byte[] data = new byte[(int) file.length()];
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			int[] stbl = find(data, 0, data.length, "moov", "trak", "mdia", "minf", "stbl");
			int[] mdhd = find(data, 0, data.length, "moov", "trak", "mdia", "mdhd");
			if (stbl == null || mdhd == null) {
				return null;
			}
			int[] stsd = find(data, stbl[0], stbl[1], "stsd");
			int[] stts = find(data, stbl[0], stbl[1], "stts");
			int[] stsz = find(data, stbl[0], stbl[1], "stsz");
			int[] stco = find(data, stbl[0], stbl[1], "stco");
			if (stsd == null || stts == null || stsz == null || stco == null
					|| !"avc1".equals(new String(data, stsd[0] + 12, 4, "US-ASCII"))
					|| readInt(data, stsd[0] + 8 + 8 + 24) >>> 16 != SIZE) {
				return null;
			}
			long scale = readInt(data, mdhd[0] + 12);
			long t = timeMs * scale / 1000;
			int index = 0;
			int entries = readInt(data, stts[0] + 4);
			long elapsed = 0;
			for (int i = 0, p = stts[0] + 8; i < entries; i++, p += 8) {
				int count = readInt(data, p), delta = readInt(data, p + 4);
				for (int k = 0; k < count; k++, index++) {
					if (t < elapsed + delta) {
						return luma(data, stsz, stco, index);
					}
					elapsed += delta;
				}
			}
			return index > 0 ? luma(data, stsz, stco, index - 1) : null;
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int[] luma(byte[] data, int[] stsz, int[] stco, int index) {
		int offset = readInt(data, stco[0] + 8);
		for (int i = 0; i < index; i++) {
			offset += readInt(data, stsz[0] + 12 + 4 * i);
		}
		int size = readInt(data, stsz[0] + 12 + 4 * index);
		int nalLength = readInt(data, offset);
		if (nalLength + 4 != size || (data[offset + 4] & 0x1f) != 5) {
			return null;
		}
		ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
		int zeros = 0;
		for (int i = offset + 5; i < offset + 4 + nalLength; i++) {
			int b = data[i] & 0xff;
			if (zeros >= 2 && b == 3) {
				zeros = 0;
				continue;
			}
			rbsp.write(b);
			zeros = b == 0 ? zeros + 1 : 0;
		}
		byte[] r = rbsp.toByteArray();
		int start = r.length - 1 - 384;
		int[] luma = new int[SIZE * SIZE];
		for (int i = 0; i < luma.length; i++) {
			luma[i] = r[start + i] & 0xff;
		}
		return luma;
	}

	private static int[] find(byte[] data, int from, int to, String... path) throws IOException {
		int p = from;
		while (p + 8 <= to) {
			int size = readInt(data, p);
			String type = new String(data, p + 4, 4, "US-ASCII");
			if (size < 8 || p + size > to) {
				return null;
			}
			if (type.equals(path[0])) {
				int start = p + 8, end = p + size;
				if (path.length == 1) {
					return new int[] { start, end };
				}
				String[] rest = new String[path.length - 1];
				System.arraycopy(path, 1, rest, 0, rest.length);
				return find(data, start, end, rest);
			}
			p += size;
		}
		return null;
	}

	private static int readInt(byte[] d, int p) {
		return ((d[p] & 0xff) << 24) | ((d[p + 1] & 0xff) << 16) | ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
	}

	private static byte[] moov(byte[] stbl, int duration) throws IOException {
		int[] matrix = { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 };
		ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
		DataOutputStream m = new DataOutputStream(mvhd);
		m.write(ints(0, 0, TIMESCALE, duration, 0x00010000));
		m.writeShort(0x0100);
		m.write(new byte[10]);
		m.write(ints(matrix));
		m.write(new byte[24]);
		m.writeInt(2);
		ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
		DataOutputStream k = new DataOutputStream(tkhd);
		k.write(ints(0, 0, 1, 0, duration, 0, 0));
		k.write(new byte[8]);
		k.write(ints(matrix));
		k.write(ints(SIZE << 16, SIZE << 16));
		ByteArrayOutputStream hdlr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(hdlr);
		h.writeInt(0);
		h.writeBytes("vide");
		h.write(new byte[12]);
		h.writeBytes("VideoHandler");
		h.writeByte(0);
		byte[] mdhd = fullBox("mdhd", 0, ints(0, 0, TIMESCALE, duration, 0x55C40000));
		byte[] minf = box("minf", fullBox("vmhd", 1, new byte[8]),
				box("dinf", fullBox("dref", 0, ints(1), fullBox("url ", 1))), stbl);
		byte[] trak = box("trak", fullBox("tkhd", 3, tkhd.toByteArray()),
				box("mdia", mdhd, fullBox("hdlr", 0, hdlr.toByteArray()), minf));
		return box("moov", fullBox("mvhd", 0, mvhd.toByteArray()), trak);
	}

	private static byte[] sps() {
		Bits b = new Bits();
		b.put(66, 8);
		b.put(0xC0, 8);
		b.put(10, 8);
		b.ue(0);
		b.ue(0);
		b.ue(2);
		b.ue(1);
		b.put(0, 1);
		b.ue(SIZE / 16 - 1);
		b.ue(SIZE / 16 - 1);
		b.put(1, 1);
		b.put(1, 1);
		b.put(0, 1);
		b.put(0, 1);
		b.trailing();
		return b.bytes();
	}

	private static byte[] pps() {
		Bits b = new Bits();
		b.ue(0);
		b.ue(0);
		b.put(0, 1);
		b.put(0, 1);
		b.ue(0);
		b.ue(0);
		b.ue(0);
		b.put(0, 1);
		b.put(0, 2);
		b.se(0);
		b.se(0);
		b.se(0);
		b.put(0, 1);
		b.put(0, 1);
		b.put(0, 1);
		b.trailing();
		return b.bytes();
	}

	/** An IDR slice of one I_PCM macroblock: a diagonal gradient that moves with the frame. */
	private static byte[] slice(int frame) {
		Bits b = new Bits();
		b.ue(0);
		b.ue(7);
		b.ue(0);
		b.put(0, 4);
		b.ue(frame % 2);
		b.put(0, 1);
		b.put(0, 1);
		b.se(0);
		b.ue(25);
		while (!b.aligned()) {
			b.put(0, 1);
		}
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				b.put(16 + (x * 6 + y * 6 + frame * 37) % 220, 8);
			}
		}
		for (int i = 0; i < 128; i++) {
			b.put(128, 8);
		}
		b.trailing();
		return b.bytes();
	}

	private static byte[] nal(int header, byte[] rbsp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header);
		int zeros = 0;
		for (byte x : rbsp) {
			int v = x & 0xff;
			if (zeros >= 2 && v <= 3) {
				out.write(3);
				zeros = 0;
			}
			out.write(v);
			zeros = v == 0 ? zeros + 1 : 0;
		}
		return out.toByteArray();
	}

	private static byte[] lengthPrefixed(byte[] nal) {
		byte[] out = new byte[nal.length + 4];
		out[0] = (byte) (nal.length >>> 24);
		out[1] = (byte) (nal.length >>> 16);
		out[2] = (byte) (nal.length >>> 8);
		out[3] = (byte) nal.length;
		System.arraycopy(nal, 0, out, 4, nal.length);
		return out;
	}

	private static byte[] ints(int... values) {
		byte[] out = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++) {
			out[i * 4] = (byte) (values[i] >>> 24);
			out[i * 4 + 1] = (byte) (values[i] >>> 16);
			out[i * 4 + 2] = (byte) (values[i] >>> 8);
			out[i * 4 + 3] = (byte) values[i];
		}
		return out;
	}

	private static byte[] box(String type, byte[]... parts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size = 8;
		for (byte[] p : parts) {
			size += p.length;
		}
		out.write(ints(size));
		out.write(type.getBytes("US-ASCII"));
		for (byte[] p : parts) {
			out.write(p);
		}
		return out.toByteArray();
	}

	private static byte[] fullBox(String type, int flags, byte[]... parts) throws IOException {
		byte[][] all = new byte[parts.length + 1][];
		all[0] = ints(flags & 0xffffff);
		System.arraycopy(parts, 0, all, 1, parts.length);
		return box(type, all);
	}

	/** An H.264 bit writer (Exp-Golomb codes, RBSP trailing bits). */
	private static final class Bits {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int current, count;

		void put(int value, int n) {
			for (int i = n - 1; i >= 0; i--) {
				current = (current << 1) | ((value >>> i) & 1);
				if (++count == 8) {
					out.write(current);
					current = count = 0;
				}
			}
		}

		void ue(int v) {
			int len = 32 - Integer.numberOfLeadingZeros(v + 1);
			put(0, len - 1);
			put(v + 1, len);
		}

		void se(int v) {
			ue(v > 0 ? 2 * v - 1 : -2 * v);
		}

		boolean aligned() {
			return count == 0;
		}

		void trailing() {
			put(1, 1);
			while (count != 0) {
				put(0, 1);
			}
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}
}
