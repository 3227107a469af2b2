/*
 * Joins arrays or collections into one string with an optional delimiter and an optional callback
 * that turns each element into text. Without a delimiter it uses the empty string, and without a
 * callback it uses toString. Every overload leads to the array form that takes a delimiter and a
 * callback.
 */
package com.bradebex.vcemobileandroid.lite.util;

import java.util.Collection;

public class StringUtil {

	public static <T> String join(final Collection<T> objects){
		return join(objects, "");
	}

	public static <T> String join(final Collection<T> objects, String delimiter){
		return join(objects.toArray(), delimiter);
	}

	public static <T> String join(final T[] objects){
		return join(objects, "");
	}

	public static <T> String join(final T[] objects, String delimiter){
		return join(objects, delimiter, new GetTextValueCallback<T>() {
			@Override
			public String getValue(T element) {
				// A null element makes this throw NullPointerException.
				return element.toString();
			}
		});
	}

	public static <T> String join(final Collection<T> objects, GetTextValueCallback<T> callback) {
		return join(objects, "", callback);
	}

	@SuppressWarnings("unchecked")
	public static <T> String join(final Collection<T> objects, String delimiter, GetTextValueCallback<T> callback) {
		// toArray returns Object[]. The cast is unchecked and succeeds at run time because T is
		// erased, and each element still reaches the callback.
		return join((T[]) objects.toArray(), delimiter, callback);
	}

	public static <T> String join(final T[] objects, GetTextValueCallback<T> callback) {
		return join(objects, "", callback);
	}

	public static <T> String join(final T[] objects, String delimiter, GetTextValueCallback<T> callback) {
		StringBuilder builder = new StringBuilder();
		StringsSeparator stringsSeparator = new StringsSeparator(delimiter);
		// A fresh separator prints nothing the first time and the delimiter after that, so
		// ["a","b","c"] joined with ", " gives "a, b, c". An empty input gives "".
		for (T element : objects) {
			builder.append(stringsSeparator).append(callback.getValue(element));
		}
		return builder.toString();
	}

	public interface GetTextValueCallback<T> {
		String getValue(T element);
	}

}
