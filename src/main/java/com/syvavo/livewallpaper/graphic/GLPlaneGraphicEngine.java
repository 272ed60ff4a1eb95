/*
 * Puts one textured plane in the scene for a layer. initialize reads the size, tiling, ratio,
 * layout, blending and opacity parameters. createPlane sizes and places the plane from them,
 * refreshPlane tints it with the opacity, and applyMaterial uploads the first frame of the
 * selected texture. The parameter fields are kept so reset can rebuild the plane for a new screen
 * size. planeTextures holds the uploaded texture, so each later upload and dispose can free it
 * first.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.Color;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.primitives.SimplePlane;
import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;
import com.syvavo.livewallpaper.scenario.SceneDimensions;
import com.syvavo.livewallpaper.scenario.Texture;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import rajawali.BaseObject3D;
import rajawali.materials.AMaterial;
import rajawali.materials.TextureInfo;

/**
 * Draws the first frame of the selected texture on a plane placed and sized in percentages of the
 * scene. Parameters: width and height (percent, 100), tiling (1 repeats the texture across the
 * width), ratio (2), is2d (screen-based dimensions), blending, opacity (1).
 */
public class GLPlaneGraphicEngine extends GraphicEngine {

	/**
	 * Null until initialize has run; reset does nothing while it is null.
	 */
	protected SimplePlane simplePlane = null;
	/**
	 * Holds at most one entry, the texture applyMaterial last uploaded.
	 */
	protected ArrayList<TextureInfo> planeTextures = new ArrayList<TextureInfo>();
	protected boolean blendingEnabled = false;
	protected boolean flatLayout = false;
	protected float widthPercent = 100;
	protected float heightPercent = 100;
	/**
	 * Only the value 1 repeats the texture; any other value stretches one copy across the plane.
	 */
	protected int tiling = 0;
	/**
	 * Set by createPlane from the first frame's bitmap width, and only when tiling is 1.
	 */
	protected float textureWidth = 0;
	protected float ratio = 2;
	protected float opacity = 1.0f;

	public GLPlaneGraphicEngine(Context context, String name) {
		super(context, name);
	}

	@Override
	public void initialize(GLGenericRenderer renderer) {
		super.initialize(renderer);

		final JSONObject parameters = getParameters();
		widthPercent = (float) parameters.optDouble("width", 100);
		heightPercent = (float) parameters.optDouble("height", 100);
		tiling = parameters.optInt("tiling", 0);
		ratio = (float) parameters.optDouble("ratio", 2);
		flatLayout = parameters.optBoolean("is2d", false);
		blendingEnabled = parameters.optBoolean("blending", false);
		opacity = (float) parameters.optDouble("opacity", 1.0);

		// Order matters: the plane must exist before refreshPlane and applyMaterial act on it, and
		// it joins the scene only once its material is set.
		createPlane(widthPercent, heightPercent, tiling, ratio);
		refreshPlane();
		applyMaterial(getContext(), simplePlane, renderer);
		addToScene(renderer, simplePlane);
		if (isPickable())
			renderer.addPickable(simplePlane);
	}

	protected void createPlane(float width, float height, int tiling, float ratio) {
		// Falls back to the first texture when none is selected; with no textures at all,
		// selectTexture throws.
		if (getTexture() == null)
			selectTexture(0);
		final AbstractBitmap stream = getTexture().getFrame(0);

		SceneDimensions dim;
		// is2d takes the screen-based dimensions; otherwise they come from the fixed 60, the
		// plane's z position and the ratio parameter.
		if (flatLayout)
			dim = new SceneDimensions(getContext());
		else
			dim = new SceneDimensions(getContext(), 60f, getPositionZ(), ratio);

		int textureTiling;
		float planeWidth = dim.percentToWidth(width);
		float planeHeight = dim.percentToHeight(height);
		if (tiling == 1) {
			textureWidth = stream.getBitmap(getContext()).getWidth();
			// Copies needed to cover the plane, rounded up: a plane width of 1000 with a texture
			// 256 wide gives ceil(3.91) = 4.
			textureTiling = (int) Math.ceil(planeWidth / textureWidth);
		} else {
			textureTiling = 1;
		}

		// The casts cut the sizes to whole numbers, so a width of 99.7 becomes 99.
		simplePlane = new SimplePlane((int) planeWidth, (int) planeHeight, 1, textureTiling, 1);
		// x and y are percentages scaled to the scene, while z is used as is.
		simplePlane.setX(dim.percentToWidthScaled(getPositionX()));
		simplePlane.setY(dim.percentToHeightScaled(getPositionY()));
		simplePlane.setZ(getPositionZ());
	}

	/**
	 * Lays the plane out again for the new screen size: createPlane builds it from the layer's
	 * parameters, as at start, and it takes the old plane's material and place in the scene.
	 */
	@Override
	public void reset() {
		final SimplePlane old = simplePlane;
		if (old == null)
			return;
		// Rebuilds from the stored fields, so the layout matches initialize; the new plane is
		// named by setupObject and keeps the old material, so no texture is uploaded again.
		createPlane(widthPercent, heightPercent, tiling, ratio);
		setupObject(renderer, simplePlane);
		simplePlane.setMaterial(old.getMaterial());
		// The opacity tint was set only on the old plane, so it is applied to the new one.
		refreshPlane();
		// replaceAll swaps the plane in place, keeping its order among the children and pickables;
		// a plane absent from a list, such as a hidden or non-pickable one, stays absent.
		Collections.replaceAll(renderer.getChildren(), old, simplePlane);
		Collections.replaceAll(renderer.getPickables(), old, simplePlane);
	}

	/**
	 * Puts the first frame of the selected texture on the plane's material.
	 */
	@Override
	public void applyMaterial(Context context, BaseObject3D model, GLGenericRenderer renderer) {
		// Frees the previous upload before adding the new one, so repeated reloads do not pile up
		// textures.
		if (!planeTextures.isEmpty())
			renderer.getTextureManager().removeTextures(planeTextures);
		planeTextures.clear();
		planeTextures.add(renderer.getTextureManager().addTexture(getTexture().getFrame(0).getBitmap(context)));

		// getMaterial builds a new material on each call, and clearing its texture list leaves
		// only the frame just uploaded.
		final AMaterial material = getMaterial();
		material.getTextureInfoList().clear();
		material.addTexture(planeTextures.get(0));
		// Blending is only ever turned on here, never off.
		if (blendingEnabled)
			material.setBlendingEnabled(true);
		model.setMaterial(material);
	}

	public void refreshTexture(Context context, GLGenericRenderer renderer) {
		applyMaterial(context, simplePlane, renderer);
	}

	@Override
	public State update(Context context, GLGenericRenderer renderer, float timeDelta) {
		// The dirty flag defers the texture reload to the render loop, and clearing it afterwards
		// makes the upload run once per change.
		if (isDirty()) {
			refreshTexture(context, renderer);
			setDirty(false);
		}
		return null;
	}

	@Override
	public void dispose(Context context, GLGenericRenderer renderer) {
		// Takes the plane out, frees its uploaded texture and recycles the texture's frames.
		if (simplePlane != null)
			renderer.removeChild(simplePlane);
		if (!planeTextures.isEmpty())
			renderer.getTextureManager().removeTextures(planeTextures);
		planeTextures.clear();
		final Texture texture = getTexture();
		if (texture != null)
			texture.recycleFrames(context);
	}

	/**
	 * Applies the opacity to the plane again, after its geometry was rebuilt.
	 */
	protected void refreshPlane() {
		if (simplePlane != null)
			simplePlane.setColor(Color.argb(Math.round(opacity * 255), 255, 255, 255));
	}

	@Override
	public BaseObject3D getObject() {
		return simplePlane;
	}

	public SimplePlane getPlane() {
		return simplePlane;
	}

	public float getXPercent() {
		return getPositionX();
	}

	public float getWidth() {
		return simplePlane.getWidth();
	}

	public void setHidden(boolean hidden) {
		// The field belongs to the base class, whose updateVisibility adds the plane to the scene
		// or removes it.
		this.hidden = hidden;
		updateVisibility();
	}

	public boolean isHidden() {
		return hidden;
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
		refreshPlane();
	}
}
