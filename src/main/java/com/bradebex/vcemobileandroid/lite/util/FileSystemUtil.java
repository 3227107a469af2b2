/*
 * Static helpers for the app's file storage: they check external storage state and free space,
 * choose and create the app directory, format sizes, compute MD5 and CRC checksums, and copy the
 * bundled sample exam out of assets. The storage choice is shared: on API 17, when external
 * storage is neither mounted nor read-only, the internal files directory is used, and otherwise
 * external storage is used.
 */
package com.bradebex.vcemobileandroid.lite.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.bradebex.vcemobileandroid.lite.R;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class FileSystemUtil {

	public static boolean hasSdCard() {
		String state = Environment.getExternalStorageState();
		
		// On API 17 this reports a card whatever the storage state is, and the directory helpers
		// then fall back to internal storage.
		return (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)
				|| state.equals(Environment.MEDIA_MOUNTED)
				|| state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}
	
	public static boolean isSdCardWriteable() {
		String state = Environment.getExternalStorageState();
		
		return (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) || state.equals(Environment.MEDIA_MOUNTED);
	}
	
	@SuppressWarnings("deprecation")
	public static long getSdCardAvailableSpace(Context context) {
		String state = Environment.getExternalStorageState();
		
		// Same path rule as getVceMobileDirectory, so the free space measured is that of the
		// volume the app writes to.
		File path = (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)))  ? context.getFilesDir() : Environment.getExternalStorageDirectory();
		
		StatFs stat = new StatFs(path.getAbsolutePath());
		int blocks = stat.getAvailableBlocks();
		// Casting to long before multiplying keeps large volumes correct: 2,000,000 blocks of 4096
		// bytes give 8,192,000,000, which would overflow int.
		return (long) blocks * stat.getBlockSize();
	}
	
	public static String getHumanReadableFilesize(int size) {
		String[] units = {"", "K", "M", "G", "T", "P", "E"};
		// Tries units from the largest down and takes the first whose power of 1024 the size
		// strictly exceeds. 1536 gives "1.5 Kb", while exactly 1024 falls through and gives
		// "1024b". An int reaches at most the G unit.
		for (int i = 6; i > 0; i--) {
			double step = Math.pow(1024, i);
			if (size > step) {
				// A null locale means no localization, so the decimal separator stays '.'.
				return String.format((java.util.Locale) null, "%3.1f %sb", size / step, units[i]);
			}
		}
		
		return Integer.toString(size).concat("b");
	}

	public static String getMD5Hash(File file) {
		String hash;
		try {
			hash = Files.hash(file, Hashing.md5()).toString();
		} catch (Exception ex) {
			// Any failure, including a missing file, gives null rather than an exception.
			hash = null;
		}

		return hash;
	}

	public static String getFileCustomCrc(File file) {
		CRC32 crc32 = new CRC32();
		try {
			byte[] buffer = new byte[1024];
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
			// The length enters first, but CRC32.update(int) takes one byte, so only its low eight
			// bits count. Then the first block, and for files over 1024 bytes the last 1024 bytes,
			// are added. For files of 1025 to 2047 bytes the two blocks overlap.
			crc32.update((int) randomAccessFile.length());
			int firstBlockBytes = randomAccessFile.read(buffer);
			crc32.update(buffer, 0, firstBlockBytes);
			if (randomAccessFile.length() > 1024) {
				randomAccessFile.seek(randomAccessFile.length() - 1024);
				int secondBlockBytes = randomAccessFile.read(buffer);
				crc32.update(buffer, 0, secondBlockBytes);
			}
			randomAccessFile.close();
		} catch (IOException e) {
			// Every unreadable file maps to this same string, and it then serves as the checksum.
			return "unknown-crc";
		}

		return String.valueOf(crc32.getValue());
	}

	public static long getCrc32(File file) {
		long crc;
		try
		{
	    	FileInputStream fis = new FileInputStream(file);
	    	CheckedInputStream check = new CheckedInputStream(fis, new CRC32());
	    	byte[] buf = new byte[128];
	    	// The loop only drains the stream; CheckedInputStream updates the CRC as bytes pass
	    	// through, and the data itself is discarded.
	    	while(check.read(buf) > 0) {
	    	}
	    	crc = check.getChecksum().getValue();
	    	check.close();
		}
		catch (FileNotFoundException e)
		{
			// -1 marks both a missing file and a read error. A real CRC is never negative because
			// getValue returns an unsigned 32-bit value in a long.
			crc = -1;
		}
		catch (IOException e)
		{
			crc = -1;
		}
		return crc;
	}
	
	public static File getVceMobileDirectoryOrCreate(Context context) {
		File directory = getVceMobileDirectory(context);
		// mkdir creates only the last path element, so the parent must already exist. Its result
		// is not checked.
		if (!directory.exists()) {
			directory.mkdir();
		}
		return directory;
	}

	@SuppressWarnings("deprecation")
	public static File getVceMobileDirectory(Context context) {
		String state = Environment.getExternalStorageState();
		File path = (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)))  ? context.getFilesDir() : Environment.getExternalStorageDirectory();
		String vceMobileDirectoryName = context.getString(R.string.vcemobileDir);
		return new File(path, vceMobileDirectoryName);
	}

	/**
	 * Copies the asset named by the sample-exam resource into the target directory under the same
	 * file name. Any IOException is swallowed, so the caller is not told when the copy fails.
	 */
	public static void extractSampleExam(Context context, File sampleExamTargetDirectory) {
		try {
			String sampleExamFileName = context.getString(R.string.assets_sampleExam);

			InputStream sampleExamContentStream = context.getAssets().open(sampleExamFileName);
			FileOutputStream sampleExamTarget = new FileOutputStream(new File(sampleExamTargetDirectory, sampleExamFileName));

			int numRead = 0;
			int bufferSize = context.getResources().getInteger(R.integer.addingExamFile_blockSize);
			byte[] buffer = new byte[bufferSize];
			while ((numRead = sampleExamContentStream.read(buffer)) != -1) {
				sampleExamTarget.write(buffer, 0, numRead);
			}
			sampleExamTarget.flush();

			sampleExamTarget.close();
			sampleExamContentStream.close();
		} catch (IOException e) {
		}
	}

}
