/*
 * Keeps a process-wide map from network id strings to adapter classes, filled once when
 * getInstance is first called. getInstance creates the single instance, then calls a static load
 * method on each adapter class in turn, handing each one the registry: banner adapters first, then
 * interstitial, spread-screen, native and video ones. Each call sits in its own try block that
 * catches java.lang.Error, so an adapter whose class or libraries cannot be loaded is left out and
 * the rest still run. Callers later look adapters up with getAdapterClass, and
 * registerAdapterClass adds or replaces entries.
 */
package com.galribex;

import java.util.HashMap;

public final class AdapterRegistry {
	/**
	 * Lookup table behind getAdapterClass and registerAdapterClass. Keys are network ids and each
	 * key holds one class, so a second registration under the same id replaces the first. It is
	 * never cleared, so entries last as long as the static instance.
	 */
	private HashMap<String, Class> adapterClasses;

	/**
	 * Shared registry. It stays null until the first getInstance call builds it, and after that
	 * every call returns this same object.
	 */
	private static AdapterRegistry instance;
	static {
		// Static fields already start as null, so this block leaves the registry unbuilt until
		// getInstance runs.
		instance = null;
	}

	/**
	 * Private so that getInstance is the only way to obtain a registry. The map starts empty and
	 * is filled by the load calls.
	 */
	private AdapterRegistry() {
		adapterClasses = new HashMap<String, Class>();
	}

	/**
	 * Builds and fills the registry on the first call only. Later calls skip the whole block, so
	 * no load method runs twice through this path. An adapter that failed to load the first time
	 * is not retried.
	 */
	public static AdapterRegistry getInstance() {
		if(instance == null) {
			// instance is set before any load runs, so a load method that itself calls getInstance
			// gets this same object back instead of starting a second build.
			instance = new AdapterRegistry();
			// Errors such as NoClassDefFoundError or ExceptionInInitializerError are thrown when
			// an adapter class, or a library it refers to, is missing or fails to initialise. They
			// are swallowed so the next adapter still loads. Only Error is caught: an Exception
			// from a load leaves getInstance early, with instance already set and the later
			// adapters not loaded.
			try {
				com.galribex.adapters.AdViewDirectAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.AdViewExchangeAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				// This is a second static entry point on the same class, in its own try block. It
				// still runs when load above threw an Error, and load would still have run if this
				// call failed.
				com.galribex.adapters.AdViewExchangeAdapter.loadOld(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.AdBaiduAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.O2omobiAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.AdChinaAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.AdlantisAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				// Load order matters only when two load calls register the same id. In that case
				// the later call overwrites the earlier mapping in adapterClasses.
				com.galribex.adapters.AdMobAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.FractalAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.AduuAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.AdwoAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.AirAdAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.AppMediaAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.DomobAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.EventAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.GdtAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.GreystripeAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.InmobiAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.IzpAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.LmMobAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.MdotMAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.MillennialAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.MobiSageAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.MomarkAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.SmaatoAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.SmartAdAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.TinmooAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.UmengAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.VponAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.WiyunAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.WqAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.ZestADZAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.PunchboxAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.AdFillAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.ZhiDianAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.MediaVAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.YijifenAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.EasouAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.AdroiAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.JdAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.AdProAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.AdsmarAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.AdViewBIDAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.MobFoxAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.JiuXuAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.YouMiAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.OupengAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.adapters.SuntengAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				// This is the last call of the com.galribex.adapters group. The calls below use
				// classes from other packages that share simple names with these, so every class
				// is written with its full package name.
				com.galribex.adapters.FacebookAdapter.load(instance);
			} catch(java.lang.Error err) {}

			
			// Interstitial adapters from com.galribex.screen.interstitial.adapters. A failure in
			// the banner group above has no effect here, because every call is guarded on its own.
			try {
				com.galribex.screen.interstitial.adapters.AdViewBIDAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.AdChinaAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.AdwoAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.DomobAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.InMobiAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.SmartMadAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.YijifenAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.AdMobAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.MobiSageAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.PunchBoxAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.YouMiAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.WapsAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.AdFillAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.ZhiDianAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.LmMobAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.MixAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.AduuAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.WqAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.AdBaiduAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				// This is the same class as the first call of this group, so its load method runs
				// a second time. If that method registers through registerAdapterClass, the map
				// ends with the value from this later call.
				com.galribex.screen.interstitial.adapters.AdViewBIDAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.GdtAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.O2omobiAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.EventAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.AdWakerAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.MediaVAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.EasouAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.AdroiAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.MopanAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.JdAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.AdProAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.AdsmarAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.MobFoxAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.JiuXuAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.SmaatoAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.VponAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.OupengAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.SuntengAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.MillennialAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.AdColonyAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.ApplovinAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.FacebookAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.AdViewExchangeAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.interstitial.adapters.AdViewDirectAdapter.load(instance);
			} catch(java.lang.Error err) {}
			

			
			// Spread-screen adapters from com.galribex.screen.spreadscreen.adapters, loaded after
			// all the interstitial ones.
			try {
				com.galribex.screen.spreadscreen.adapters.AdViewBIDSpreadAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.spreadscreen.adapters.AdFillSpreadAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.spreadscreen.adapters.AdBaiduSpreadAdapter.load(instance);
			} catch (java.lang.Error err) {
			}
			try {
				com.galribex.screen.spreadscreen.adapters.AdroiSpreadAdapter.load(instance);
			} catch (java.lang.Error err) {
			}
			try {
				com.galribex.screen.spreadscreen.adapters.GdtSpreadAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.spreadscreen.adapters.DomobSpreadAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.spreadscreen.adapters.AduuSpreadAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.spreadscreen.adapters.OupengSpreadAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.spreadscreen.adapters.SuntengSpreadAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.screen.spreadscreen.adapters.YouMiSpreadAdapter.load(instance);
			} catch(java.lang.Error err) {}
			

			// Native adapters from com.galribex.natives.adapters. They share the single map with
			// every other group, so an id registered here would replace the same id from an
			// earlier group.
			try {
				com.galribex.natives.adapters.AdViewBIDAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.natives.adapters.GDTAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.natives.adapters.MobiSageAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.natives.adapters.JdAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.natives.adapters.BaiduAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.natives.adapters.InMobiAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.natives.adapters.AdsmarAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.natives.adapters.AdMobAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.natives.adapters.SuntengAdapter.load(instance);
			} catch(java.lang.Error err) {}
			 

			// Video adapters from com.galribex.video.adapters, the last group. Once these calls
			// finish, the registry holds everything it will get unless registerAdapterClass is
			// called later.
			try {
				com.galribex.video.adapters.AdViewBIDVideoAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.video.adapters.ChartboostVideoAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.video.adapters.TapjoyVideoAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.video.adapters.InMobiVideoAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.video.adapters.SuntengVideoAdapter.load(instance);
			} catch(java.lang.Error err) {}

			try {
				com.galribex.video.adapters.AdColonyVideoAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.video.adapters.ApplovinVideoAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.video.adapters.AdMobVideoAdapter.load(instance);
			} catch(java.lang.Error err) {}
			try {
				com.galribex.video.adapters.YouMiVideoAdapter.load(instance);
			} catch(java.lang.Error err) {}
			
		}

		// Returns the built registry. If every load failed it holds no adapters, and
		// getAdapterClass then returns null for every id.
		return instance;
	}

	/**
	 * Returns the class registered under nid, or null when nothing was registered, for example
	 * when that adapter's load threw an Error. Callers must handle null before creating an adapter
	 * from the raw Class.
	 */
	public final Class getAdapterClass(String nid) {
		return adapterClasses.get(nid);
	}

	/**
	 * Adds or replaces the mapping for nid. For example, registering id "x" with class A and then
	 * with B leaves getAdapterClass("x") returning B. A null class is stored as a value and reads
	 * back as null, the same as an unknown id.
	 */
	public final void registerAdapterClass(String nid, Class clazz) {
		adapterClasses.put(nid, clazz);
	}
}
