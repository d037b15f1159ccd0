package app.screen;

import android.os.Bundle;

import app.ui.BoardScene;
import app.ui.Scenes;
import ralrarex.android.core.FrameBase;
import ralrarex.android.form.Form;
import ralrarex.android.graphics.Textures;
import ralrarex.android.resource.SlotStore;
import ralrarex.android.ui.DialogHelper;
import ralrarex.android.ui.IApplication;
import ralrarex.common.config.PathNormalizer;

/**
 * The launcher: names the packed data assets, builds the server URLs, puts the board layer on the
 * view and runs the form stack with BootForm first.
 */
public class GameActivity extends IApplication
{
	/** The asset (name.dat) behind each index of slot 1; 0 and 2 are not read. */
	static final String[] FILE_NAMES = {null, "window", null, "mapsprite", "effect", "face", "item", "icon", "map", "menu", "text", "scene", "tile"};

	@Override
	protected void onCreate(Bundle state)
	{
		// Set before super.onCreate, so nothing the base class starts there can read slot 1 or the
		// URLs before they are set.
		SlotStore.setFileNames(FILE_NAMES);
		PathNormalizer.initUrls();
		super.onCreate(state);
		DialogHelper.getInstance().getLayerManager().addLayer(Scenes.board);
		BoardScene.loadTextures(Textures.get(2));
	}

	@Override
	protected FrameBase createFrameBase()
	{
		// One shared limiter; MONTH_FRAMES counts in its frames.
		return FrameLimiter.getInstance();
	}

	@Override
	protected Form firstForm()
	{
		return new BootForm();
	}
}
