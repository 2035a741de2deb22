// Part of the stand-in for the app's backend server: areas, ads, system messages, uploads and image files.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import backend.BackendServer.Raw;
import backend.BackendServer.Request;
import backend.Store.Ad;
import backend.Store.Area;
import backend.Store.Message;
import backend.Store.User;

/**
 * The area list is /yinghuochong/sysArea/getAreaList.json: all areas as {areaid, name,
 * parentid}, or with parentid given only the areas inside that one. Uploads are kept in memory
 * and served at http://images.example:8090/upload/N.ext; any image path under /seed/ is served
 * as a plain picture in a colour of its own, for the seed data.
 */
class MiscApi {

	static Object handle(Store s, Request r) {
		switch (r.path) {
		case "/yinghuochong/sysArea/getAreaList.json":
			return areas(s, r);
		case "/yinghuochong/sysArea/getAreabyName.json":
			return areaByName(s, r);
		case "/huodong/sysAd/getList.json":
			return ads(s);
		case "/huodong/sysMsg/getList.json":
			return messages(s, r);
		case "/yinghuochong/tool/uploadAPI.json":
			return upload(s, r);
		default:
			return file(s, r);
		}
	}

	private static Object areas(Store s, Request r) {
		Integer parent = r.num("parentid");
		List<Object> out = new ArrayList<>();
		for (Area a : s.areas) {
			if (parent != null && a.parentid != parent) continue;
			out.add(obj("areaid", String.valueOf(a.id), "name", a.name, "parentid", String.valueOf(a.parentid)));
		}
		return ok(out);
	}

	/** The area whose name is in the given one ("北京市" finds 北京), or the other way round. */
	private static Object areaByName(Store s, Request r) {
		String name = r.get("areaName");
		for (Area a : s.areas) {
			if (name != null && (name.contains(a.name) || a.name.contains(name))) {
				return ok(obj("areaid", String.valueOf(a.id), "name", a.name, "parentid", String.valueOf(a.parentid)));
			}
		}
		return fail("没有该地区");
	}

	private static Object ads(Store s) {
		List<Object> out = new ArrayList<>();
		for (Ad a : s.ads) {
			out.add(obj("adid", a.id, "adtitle", a.title, "adtype", a.type, "adcontents", a.contents,
					"adpicture", Store.img(a.picture), "accountid", a.accountid));
		}
		return ok(out);
	}

	/** The user's own messages and those to everyone, newest first. */
	private static Object messages(Store s, Request r) {
		User u = BackendServer.user(s, r);
		List<Message> found = new ArrayList<>();
		for (int i = s.messages.size() - 1; i >= 0; i--) {
			Message m = s.messages.get(i);
			if (m.userid == 0 || u != null && m.userid == u.id) found.add(m);
		}
		List<Object> out = new ArrayList<>();
		for (Message m : page(found, r)) {
			out.add(obj("msgid", m.id, "msgcontent", m.content, "msgtime", String.valueOf(m.time)));
		}
		return ok(out);
	}

	private static Object upload(Store s, Request r) {
		byte[] data = r.files.get("file");
		if (data == null || data.length == 0) return fail("没有上传文件");
		String name = r.fileNames.get("file");
		String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "jpg";
		if (!ext.matches("[a-z0-9]{1,5}")) ext = "jpg";
		String path = "/upload/" + (s.files.size() + 1) + "." + ext;
		s.files.put(path, data);
		return ok("上传成功", BackendServer.IMAGES + path.substring(1));
	}

	private static Object file(Store s, Request r) {
		byte[] data = s.files.get(r.path);
		if (data != null) {
			String ext = r.path.substring(r.path.lastIndexOf('.') + 1);
			return new Raw(ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : "image/jpeg", data);
		}
		if (r.path.startsWith("/seed/") && r.path.matches(".*\\.(png|jpg|jpeg)")) {
			return new Raw("image/png", picture(r.path.replace("_big", "_mid")));
		}
		return null;
	}

	/** A 320x200 PNG: a colour taken from the name, with a lighter band across the middle. */
	private static byte[] picture(String name) {
		int rgb = name.hashCode() & 0xffffff | 0x404040;
		int w = 320;
		int h = 200;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			boolean band = y > h / 3 && y < h * 2 / 3;
			for (int x = 0; x < w; x++) {
				int c = band ? (rgb >> 1 & 0x7f7f7f) + 0x808080 : rgb;
				raw.write(c >> 16 & 0xff);
				raw.write(c >> 8 & 0xff);
				raw.write(c & 0xff);
			}
		}
		try {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			DeflaterOutputStream dz = new DeflaterOutputStream(z);
			dz.write(raw.toByteArray());
			dz.close();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
			chunk(png, "IDAT", z.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
