/*
 * Tests the points shop from end to end: a balance is set on the server for this device, the home
 * start brings it into the app, and ShopActivity lists the items with their prices. One test buys
 * with enough points and checks the dialog, the toast and what the server recorded; the other buys
 * while short and checks that nothing is spent. Both use firstItem, which passes the activity back
 * through a one-element array because its return value is the row.
 */
package com.teltenor.sichuan.ctest.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.PreferencesManager;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ShopTest extends ServerTest {

	/** The shop opened with the given balance on the server; returns its first item's row. */
	private View firstItem(int balance, final ShopActivity[] shop) throws Exception {
		// The balance is keyed by the same encoded device id that the app sends.
		stub.setBalance(Screens.device(), balance);
		final LibsActivity home = Screens.home();
		// The shop opens only after the home start has set init_score, so it starts from the score
		// taken in there.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new PreferencesManager(home).getBoolean("init_score");
			}
		});
		shop[0] = Robolectric.buildActivity(ShopActivity.class).setup().get();
		final ListView list = (ListView) shop[0].findViewById(R.id.lvShop);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void anExchangeSpendsThePriceAndLeavesTheRequestOnTheServer() throws Exception {
		ShopActivity[] shop = new ShopActivity[1];
		View item = firstItem(30, shop);
		assertEquals("我的爱心：30颗", ((TextView) shop[0].findViewById(R.id.tvSc)).getText().toString());
		assertEquals("1C语言练习册", ((TextView) item.findViewById(R.id.tvShop)).getText().toString());
		assertEquals("10颗爱心", ((TextView) item.findViewById(R.id.tvPrice)).getText().toString());

		item.findViewById(R.id.btnBuy).performClick();
		Screens.idle();
		Dialog add = ShadowDialog.getLatestDialog();
		// Item 1 costs 10 of the 30, so the exchange goes ahead; the dialog gives the price as a
		// decimal, 10.0, the same form that reaches the server as sp.
		assertEquals("您将使用10.0颗爱心兑换1C语言练习册", ((TextView) add.findViewById(R.id.tvInfo)).getText().toString());
		((EditText) add.findViewById(R.id.etQQ)).setText("12345");
		add.findViewById(R.id.btnDone).performClick();
		assertEquals("兑换成功，我们将在1-5个工作日内处理", ShadowToast.getTextOfLatestToast());
		// The request reaches the server off the main thread; once it is there the balance reads
		// 30 - 10 = 20.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !stub.exchanges().isEmpty();
			}
		});
		assertEquals(20, stub.getBalance(Screens.device()));
		Map<String, String> request = stub.exchanges().get(0);
		assertEquals("1", request.get("id"));
		assertEquals("12345", request.get("qq"));
		assertEquals("10.0", request.get("sp"));

		new PreferencesManager(shop[0]).save("total_score", "20");
		shop[0].findViewById(R.id.ivReresh).performClick();
		assertEquals("我的爱心：20颗", ((TextView) shop[0].findViewById(R.id.tvSc)).getText().toString());
	}

	@Test
	public void shortOfPointsTheDialogLeadsToTheAppListAndNothingIsSpent() throws Exception {
		ShopActivity[] shop = new ShopActivity[1];
		// 5 is below the price of 10, so buying opens the not-enough dialog instead of the
		// exchange dialog.
		View item = firstItem(5, shop);
		item.findViewById(R.id.btnBuy).performClick();
		Dialog need = ShadowDialog.getLatestDialog();
		assertEquals("爱心数暂不够", ((TextView) need.findViewById(R.id.tvTitle)).getText().toString());
		// The toast checked is the one AppUnionSDK.showAppList shows, and the click also closes
		// the dialog.
		need.findViewById(R.id.btnReg).performClick();
		assertEquals("推荐应用列表暂不可用", ShadowToast.getTextOfLatestToast());
		assertTrue(!need.isShowing());
		// Gives any request time to reach the server, so an unchanged balance and no exchange mean
		// that none was sent.
		Screens.idle();
		assertEquals(5, stub.getBalance(Screens.device()));
		assertTrue(stub.exchanges().isEmpty());
	}
}
