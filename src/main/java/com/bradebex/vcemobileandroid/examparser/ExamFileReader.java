/*
 * Wraps one exam file path and passes it to a native parser library for everything about the
 * file's content: its type code, validation, the parsed ExamStructure, single questions, section
 * ids and the description. getQuestion and getExamDescription read the structure's fields
 * directly, so preparse or getExamStructure must run first. Before either call, bundled CSS,
 * JavaScript and an image are copied from raw resources into the cache directory. The native call
 * then receives that directory's path with a trailing separator.
 */
package com.bradebex.vcemobileandroid.examparser;

import android.content.Context;
import android.os.Build;

import com.bradebex.vcemobileandroid.examparser.question.Question;
import com.bradebex.vcemobileandroid.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class ExamFileReader implements Serializable {
	private static final long serialVersionUID = 2629721090455390194L;
	
	private static final String EXAM_PARSER_LIBRARY_NAME = "examparser";

	private final String examFilePath;
	private ExamStructure examStructure = null;
	private ExamFileType type = null;

	public ExamFileReader(File vceFile) {
		examFilePath = vceFile.getAbsolutePath();
	}

	public ExamFileReader(String vceFileName) {
		examFilePath = vceFileName;
	}

	/**
	 * Clear cache directory.
	 */
	public static void clearCache(Context context) {
		clearCacheDirectory(context.getCacheDir());
	}

	/**
	 * Deletes depth first, so a subdirectory's contents go before the subdirectory itself, because
	 * File.delete does not remove a non-empty directory. The directory passed in is emptied but
	 * not deleted.
	 */
	private static void clearCacheDirectory(File dir) {
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				clearCacheDirectory(file);
			}
			file.delete();
		}
	}

	/**
	 * The native type code is looked up once and cached in type, and later calls return the cached
	 * value.
	 */
	public ExamFileType getType() {
		if (this.type == null) {
			this.type = ExamFileType.get(getExamFileType(examFilePath));
		}
		return this.type;
	}

	public File getExamFile() {
		return new File(examFilePath);
	}

	public int getExamFileIconResId() {
		return getType().getExamFileIconResId();
	}

	/**
	 * Drops the last extension and turns the remaining dots into spaces. For example,
	 * "Exam.Part.1.vce" splits into four fragments, and cutting "vce" with its dot leaves
	 * "Exam.Part.1", which becomes "Exam Part 1". A name with no dot comes back unchanged.
	 */
	public String getExamDisplayName() {
		String fileName = getExamFile().getName();
		if (fileName.indexOf(".") != -1) {
			String[] fileNameFragments = fileName.split("\\.");
			String extension = fileNameFragments[fileNameFragments.length - 1];
			fileName = fileName.substring(0,	fileName.length() - extension.length() - 1).replace('.', ' ');
		}
		return fileName;
	}

	public boolean quickValidate() {
		return (getType() != ExamFileType.Unknown);
	}

	public boolean solidValidate() {
		return solidValidate(examFilePath);
	}

	public void preparse() {
		this.examStructure = getExamStructure(examFilePath);
	}

	public ExamStructure getExamStructure() {
		if (this.examStructure == null) {
			preparse();
		}
		return this.examStructure;
	}

	/**
	 * Each offset gets its own cache subdirectory, named by the offset, which receives the bundled
	 * assets before the native call. examStructure must already be loaded, since its extra data
	 * pointer is read here without the lazy getter.
	 */
	public Question getQuestion(final Context context, final int offset) {
		File destinationPath = new File(context.getCacheDir(), String.valueOf(offset));
		if (!destinationPath.exists()) {
			destinationPath.mkdir();
		}

		extractFilesToCacheDir(context, destinationPath);

		Question question = getQuestion(destinationPath.getAbsolutePath().concat(File.separator),
										examFilePath,
										offset,
										examStructure.getExtraDataPointer());

		// A section id for which the structure has no section is reset on the question.
		if (question != null && examStructure.getSectionById(question.getSectionId()) == null) {
			question.resetSectionId();
		}
		
		//Do processing that should be run on Java side
		if (question != null) {
			question.onLoaded(context);
		}

		return question;
	}

	public int getQuestionSectionId(final int offset) {
		return getQuestionSectionId(examFilePath, offset);
	}

	public String getExamDescription(Context context) {
		extractFilesToCacheDir(context, context.getCacheDir());
		
		return this.getExamDescription(context.getCacheDir().getAbsolutePath().concat(File.separator),
											examFilePath,
											examStructure.getDescriptionOffset(),
											examStructure.getExtraDataPointer());
	}

	/**
	 * Extract css, js file to cache directory from raw resources.
	 */
	private void extractFilesToCacheDir(final Context context, final File destinationPath) {
		// An IOException stops the sequence, so files after the failing one are not written in
		// this call. The error is only printed, and the caller carries on.
		try {
			extractToCacheDir(context, destinationPath, R.raw.input_icons_sprite, "input_icons_sprite.png");
			extractToCacheDir(context, destinationPath, R.raw.style, "style.css");
			extractToCacheDir(context, destinationPath, R.raw.jquery_1_7_1, "jquery.js");
			extractToCacheDir(context, destinationPath, R.raw.lib, "lib.js");
			
			// Jelly Bean (API level 16) selects the alternative events script. Both variants are written under
			// the same name, events.js.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				extractToCacheDir(context, destinationPath, R.raw.events_jelly_bean, "events.js");
			} else {
				extractToCacheDir(context, destinationPath, R.raw.events, "events.js");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A file that already exists is kept as is, even if its content differs from the resource. A
	 * copy that fails is deleted, so the next call writes it again.
	 */
	private void extractToCacheDir(final Context context,
										final File destinationPath,
										final int sourceRawResourceId,
										final String destinationFilename) throws IOException {
		File destinationFile = new File(destinationPath, destinationFilename);
		if (!destinationFile.exists()) {
			// The resource stream is opened only when the file is missing. The outer finally
			// closes it whether the copy succeeds or fails.
			InputStream inputStream = context.getResources().openRawResource(sourceRawResourceId);
			try {
				OutputStream out = new FileOutputStream(destinationFile);
				try {
					byte[] buffer = new byte[1024];
					int bytesRead;
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						out.write(buffer, 0, bytesRead);
					}
					out.flush();
				} finally {
					out.close();
				}
			} catch (IOException e) {
				destinationFile.delete();
				throw e;
			} finally {
				inputStream.close();
			}
		}
	}

	static {
		// Loads the native examparser library when the class is first initialized; the native
		// methods below depend on it.
		System.loadLibrary(EXAM_PARSER_LIBRARY_NAME);
	}

	// Native methods
	private native boolean solidValidate(String examFilePath);

	private native int getExamFileType(String fileName);

	private native ExamStructure getExamStructure(String fileName);

	private native Question getQuestion(String destinationPath,
										String fileName,
										int offset,
										long extraDataPointer);

	private native String getExamDescription(String destinationPath,
											 String fileName,
											 int descriptionOffset,
											 long extraDataPointer);
	
	private native int getQuestionSectionId(String fileName, int offset);
}
