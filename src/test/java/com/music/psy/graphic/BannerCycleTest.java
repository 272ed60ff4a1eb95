package com.music.psy.graphic;

import com.music.psy.wallpaper.WallpaperDriver;
import com.syvavo.livewallpaper.scenario.ScenarioController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rajawali.BaseObject3D;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerCycleTest {

	@Test
	public void explore() throws Exception {
		WallpaperDriver d = new WallpaperDriver(false, 320, 470);
		GLBannerGraphicEngine b = (GLBannerGraphicEngine) d.controller().getScenario().findObject("banner_front").getEngine();
		for (int i = 0; i < 80; i++) {
			if (i == 5 || i == 40 || i == 60) { System.out.println("TAP"); d.tap(240, 235); }
			d.advance(0.5f);
			BaseObject3D p = b.getPlane();
			System.out.println(i + " " + b.getState() + " op=" + b.getOpacity() + " hidden=" + b.isHidden() + " inScene=" + d.renderer().getChildren().contains(p)
				+ " tex=" + (p.m().j().isEmpty() ? null : p.m().j().get(0).h().getWidth() + "x" + p.m().j().get(0).h().getHeight()));
		}
		System.out.println(StandInServer.start(new java.io.File("stubs/standin/data")).getRequests());
	}
}
