package co.alrorex.comm.reconstruction.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.alrorex.comm.TestHost;
import co.alrorex.comm.api.bean.City;
import co.alrorex.comm.api.bean.Province;
import co.alrorex.comm.db.Database;
import co.alrorex.comm.db.impl.DatabaseImpl;
import co.alrorex.comm.activity.RegActivity;
import co.alrorex.comm.reconstruction.api.error.AlrorexIndicate;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.reconstruction.config.EnvManager;
import standin.Host;

/** The HTTP layer as the screens use it: each reply class reaches the processor the way BaseApiViewProcessor says. */
@RunWith(RobolectricTestRunner.class)
public class AlrorexApiTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private String mobile;
	private Activity activity;

	/** Records what the layer hands the processor; endToReceive always comes last. */
	static class Recorder extends JSONObjectProcessor {
		JSONObject body;
		int errorState;
		boolean done;

		Recorder(Context context) {
			super(context);
		}

		@Override
		public void success(JSONObject json) {
			body = json;
		}

		@Override
		public void error(int state, JSONObject json) {
			errorState = state;
		}

		@Override
		public void endToReceive() {
			super.endToReceive();
			done = true;
		}
	}

	@Before
	public void signIn() throws Exception {
		mobile = TestHost.signIn(AlrorexUserManager.IDENTITY_STUDENT);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Recorder await(Recorder recorder) {
		TestHost.waitFor("the reply", () -> recorder.done);
		return recorder;
	}

	@Test
	public void successHandsTheBodyToTheProcessor() throws Exception {
		Recorder r = await(record(p -> AlrorexApi.getUserIdentity(p)));
		assertEquals(mobile, r.body.getString("mobile"));
		assertTrue(r.body.getBoolean("tokenFlag"));
	}

	@Test
	public void clientErrorShowsTheServersMessage() throws Exception {
		JSONObject data = new JSONObject().put("exchangeCode", "NOSUCHCODE");
		Recorder r = await(record(p -> AlrorexApi.getExchangeCodeInfo(data, p)));
		assertNull(r.body);
		assertEquals(422, r.errorState);
		assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unauthorisedSendsTheUserBackToLogInOnce() {
		synchronized (Host.state()) {
			Host.state().sessions.clear();
		}
		AlrorexIndicate.getInstance().setNeedBakeToTop(true);
		await(record(p -> AlrorexApi.getUserIdentity(p)));
		assertEquals("请重新登录或注册", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", AlrorexUserManager.getMobile());

		await(record(p -> AlrorexApi.getUserIdentity(p)));
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void serverErrorAndUnreachableServerEachHaveTheirMessage() throws Exception {
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		int port = failing.getAddress().getPort();
		try {
			pointRock2Server("http://127.0.0.1:" + port);
			await(record(p -> AlrorexApi.getUserIdentity(p)));
			assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
		} finally {
			failing.stop(0);
		}
		await(record(p -> AlrorexApi.getUserIdentity(p)));
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cachedGetAnswersFromTheCacheWithoutTheServer() throws Exception {
		Recorder first = await(record(p -> AlrorexApi.getProfile(p)));
		synchronized (Host.state()) {
			TestHost.user(mobile).studentProfile = new com.alibaba.fastjson.JSONObject();
			TestHost.user(mobile).studentProfile.put("name", "李四");
		}
		Recorder cached = record(p -> AlrorexApi.getProfile(p));
		assertEquals(first.body.toString(), cached.body.toString());
		assertFalse(cached.body.toString().contains("李四"));
	}

	@Test
	public void configSyncFillsTheLookupTablesThePickersRead() {
		AlrorexApi.loadConfigDatas();
		Database db = new DatabaseImpl(activity);
		TestHost.waitFor("the six lookup tables", () -> db.getProvinces().length > 0 && db.getBanks().length > 0
				&& db.getDegrees().length > 0 && db.getPositions().size() > 0 && db.getRelationships().length > 0
				&& db.getSchools().length > 0);
		Province beijing = db.getProvinceByName("北京市");
		City city = db.getCitys(beijing.getId())[0];
		assertEquals("北京市", city.getName());
		assertTrue(db.getDistricts(city.getId()).length >= 3);
		assertEquals(7, db.getRelationships().length);
		assertEquals("学生", db.getPosition("1").getName());
	}

	@Test
	public void envSettingPointsTheAppAtItsServers() {
		pointRock2Server("http://127.0.0.1:9/x");
		assertEquals("http://127.0.0.1:9/x", EnvManager.getInstance().getRock2Server());
		assertEquals(Host.wedefendToolsServer(), EnvManager.getInstance().getWedefendToolsServer());
		assertEquals("official", EnvManager.getInstance().getChannel());
	}

	private void pointRock2Server(String url) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("ENV", Context.MODE_PRIVATE).edit().putString("rock2Server", url).commit();
		EnvManager.getInstance().loadEnv(app);
	}

	interface Call {
		void send(JSONObjectProcessor processor) throws Exception;
	}

	private Recorder record(Call call) {
		Recorder recorder = new Recorder(activity);
		try {
			call.send(recorder);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return recorder;
	}
}
