/*
 * Downloads a zip file to disk and extracts it into a folder, recursing into any .zip entry found
 * inside. unzip walks the entries in order, sending directory entries to dealDir and file entries
 * to dealFile; each file is copied through the shared 1024-byte buffer, and a nested archive is
 * extracted into a sibling folder named after it and then deleted. Entry paths are resolved by
 * toTarget, which refuses names that would land outside the target folder.
 */
package com.mirevo.cc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class UnZipUtil {
	/**
	 * One buffer serves every copy made by this instance, so copies on one instance must not run
	 * at the same time.
	 */
	byte[] buffer = new byte[1024];

	// Saves what urlpath names into the file zippath, making its folder first.
	public void fetch(String urlpath, String zippath) throws Exception {
		mkpath(zippath);
		write(new URL(urlpath).openStream(), zippath);
	}

	@SuppressWarnings("rawtypes")
	public void unzip(String zipPath, String todir) throws Exception {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipPath);
			Enumeration e = zipFile.getEntries();
			while (e.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) e.nextElement();
				System.out.println("解压文件 : " + zipEntry.getName());
				if (zipEntry.isDirectory()) {
					dealDir(zipEntry, todir);
				} else {
					dealFile(zipFile, zipEntry, todir);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// Errors are printed and rethrown; the finally block still closes the archive.
			throw ex;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (zipFile != null)
				zipFile.close();
		}
	}

	// Extracts a nested zip into a folder named after it, then deletes the nested archive.
	private void dealZipInZip(ZipEntry zipEntry, String todir) throws Exception {
		String fname = zipEntry.getName();
		String toPath = todir + File.separator
				+ fname.substring(0, fname.length() - 4);
		String srcfile = todir + File.separator + fname;
		unzip(srcfile, toPath);
		delete(srcfile);
	}

	private void dealDir(ZipEntry zipEntry, String todir) {
		String name = zipEntry.getName();
		// Directory entry names end in a separator, so "docs/" becomes "docs"; a name resolving
		// outside todir is logged and skipped without creating anything.
		name = name.substring(0, name.length() - 1);
		File dir;
		try {
			dir = toTarget(todir, name);
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		System.out.println("创建目录：" + todir + File.separator + name);
	}

	private void dealFile(ZipFile zipFile, ZipEntry zipEntry, String todir)
			throws Exception {
		// toTarget throws for a name outside todir, which stops the whole unzip rather than
		// skipping the entry.
		String fname = toTarget(todir, zipEntry.getName()).getPath();
		mkpath(fname);
		write(zipFile.getInputStream(zipEntry), fname);
		if (isZip(zipEntry.getName()))
			dealZipInZip(zipEntry, todir);
	}

	private File toTarget(String todir, String name) throws IOException {
		// Both paths are made canonical so ".." and links are resolved before the prefix check:
		// with todir "/out", "a/b.txt" gives "/out/a/b.txt" and passes, while "../x" gives "/x"
		// and throws. The added separator keeps "/outside" from matching "/out".
		String base = new File(todir + File.separator).getCanonicalPath();
		File target = new File(todir + File.separator + name);
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Entry is outside the target directory: " + name);
		}
		return target;
	}

	private void write(InputStream in, OutputStream out) throws IOException {
		int c = 0;
		try {
			// Copies until read returns -1; both streams are closed in finally whether or not the
			// copy fails.
			while ((c = in.read(buffer)) != -1) {
				out.write(buffer, 0, c);
			}
		} catch (IOException ex) {
			throw ex;
		} finally {
			close(in, out);
		}
	}

	// in is closed here too when the file fname cannot be created.
	private void write(InputStream in, String fname) throws IOException {
		try {
			write(in, new FileOutputStream(fname));
		} finally {
			in.close();
		}
	}

	private void mkpath(String fname) {
		File f = new File(fname);
		File pf = f.getParentFile();
		// Creates any missing parent folders so the FileOutputStream that follows can open the
		// file.
		if (!pf.exists()) {
			pf.mkdirs();
		}
	}

	private boolean isZip(String fname) {
		boolean zip = false;
		// "a.zip" is the shortest name accepted; the check compares the text after the last dot,
		// ignoring case, so "X.ZIP" counts.
		if (fname.length() >= 5) {
			int idx = fname.lastIndexOf(".");
			if (idx != -1)
				if (fname.substring(idx + 1, fname.length())
						.equalsIgnoreCase("zip"))
					zip = true;
		}
		return zip;
	}

	private void close(InputStream in, OutputStream out) {
		// The nested finally closes out even if closing in throws; a failure while closing out is
		// ignored.
		try {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void delete(String filename) {
		File f = new File(filename);
		if (f.exists() && f.delete()) {
			System.out.println("delete " + filename + " OK!");
		} else {
			System.out.println("delete " + filename + " Failed!");
		}
	}

	public static void main(String args[]) throws Exception {
		// Runs unzip once on fixed local paths.
		UnZipUtil s = new UnZipUtil();
		s.unzip(
				"D:\\work\\workspsce\\book\\WebRoot\\book\\s01\\样书-作者\\样书-作者.zip",
				"d:/111");
	}
}
