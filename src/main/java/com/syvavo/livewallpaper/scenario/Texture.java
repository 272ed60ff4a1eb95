package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import java.util.ArrayList;

/**
 * A named texture of a layer: its frames (one bitmap, or the frames of an animation) in order,
 * with the optional shader lines
 */
public class Texture {

	private Context context = null;
	private String name = null;
	private ArrayList<AbstractBitmap> pictures = new ArrayList<AbstractBitmap>();
	private ArrayList<String> vertexShaders = new ArrayList<String>();
	private ArrayList<String> fragmentShaders = new ArrayList<String>();

	public Texture(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPictures(ArrayList pictures) {
		this.pictures = pictures;
	}

	public void setVertexShaders(ArrayList vertexShaders) {
		this.vertexShaders = vertexShaders;
	}

	public void setFragmentShaders(ArrayList fragmentShaders) {
		this.fragmentShaders = fragmentShaders;
	}

	public AbstractBitmap getFrame(int index) {
		return pictures.get(index);
	}

	public ArrayList<AbstractBitmap> getFrames() {
		return pictures;
	}

	/**
	 * Frees the decoded bitmaps; each frame decodes again on its next use.
	 */
	public void recycleFrames(Context context) {
		for (AbstractBitmap picture : pictures) {
			picture.recycle();
		}
	}

	public AbstractBitmap getBitmap(int index) {
		return getFrame(index);
	}

	public ArrayList<AbstractBitmap> getBitmaps() {
		return getFrames();
	}

	public void release(Context context) {
		recycleFrames(context);
	}
}
