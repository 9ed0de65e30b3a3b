package com.prisanex.zhilin.christmastree;

import android.content.Context;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;

/** Reads an asset through the context's AssetManager. The art is stored plain, so n is not used. */
public class FileReader extends FileHandle {
	private final Context context;

	public FileReader(String path, Context context, int n) {
		super(path);
		this.context = context;
	}

	@Override
	public InputStream read() {
		try {
			return context.getAssets().open(path());
		} catch (IOException e) {
			throw new GdxRuntimeException("Error reading asset: " + path(), e);
		}
	}
}
