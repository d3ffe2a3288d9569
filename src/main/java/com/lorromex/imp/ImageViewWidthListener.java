/*
 * Callback through which an implementer receives a requested integer width.
 */
package com.lorromex.imp;

public interface ImageViewWidthListener {

	void requestWidth(int width);
}
