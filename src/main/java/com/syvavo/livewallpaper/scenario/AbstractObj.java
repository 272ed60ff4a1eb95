/*
 * Holds a model's name and its loaded 3D object. Subclasses supply loadObj, and loadObject only
 * forwards to it. A caller stores the result with setObject, since loading does not.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import rajawali.BaseObject3D;
import rajawali.materials.TextureManager;

/**
 * A 3D model named by a layer's "obj", and the object it loads into
 */
public abstract class AbstractObj {

	private String name = "";
	private BaseObject3D object = null;

	public AbstractObj() {
	}

	public AbstractObj(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public BaseObject3D getObject() {
		return object;
	}

	public void setObject(BaseObject3D object) {
		this.object = object;
	}

	public abstract BaseObject3D loadObj(Context context, TextureManager textureManager);

	public BaseObject3D loadObject(Context context, TextureManager textureManager) {
		return loadObj(context, textureManager);
	}
}
