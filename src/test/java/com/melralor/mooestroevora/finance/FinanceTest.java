/*
 * Robolectric tests of the finance screen, with cached fees dropped before each test. One test
 * reaches the screen from the student dashboard and checks the totals, the payment reference and
 * the row statuses. One starts the screen for the professor login under the student dashboard key
 * and expects the server's refusal toast and no totals. One recreates the screen and expects a
 * single fragment in the main container.
 */
package com.melralor.mooestroevora.finance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.finance.model.FinanceModel;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.testing.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void noCachedFees() {
        // Without this, fees cached by an earlier test could fill the list before any request is
        // made.
        FinanceModel.getInstance().removeModel();
    }

    @Test
    public void theFinanceTileShowsTheFeesAndWhatIsLeftToPay() throws Exception {
        stub.loginAs("ana.silva");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // This dashboard button is the one the test expects to start FinanceActivity.
        home.findViewById(R.id.dash_historical_btn).performClick();
        Activity activity = Robolectric.buildActivity(FinanceActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        StubServerRule.await(() -> FinanceListFragment.mAdapter.getCount() == 4);
        // Amounts are shown with a comma decimal separator and the euro sign after the number.
        // Here 233,80 € is left to pay out of 467,60 €.
        assertEquals("467,60 €", ((TextView) activity.findViewById(R.id.finance_totalfees)).getText().toString());
        assertEquals("233,80 €", ((TextView) activity.findViewById(R.id.finance_totaltopay)).getText().toString());
        assertEquals("123 456 789", ((TextView) activity.findViewById(R.id.finance_reference_finance)).getText().toString());
        // Row 0 is marked paid and row 2 unpaid, so both status texts are covered.
        assertEquals("Pago", FinanceListFragment.mAdapter.getItem(0).getStatus());
        assertEquals("Por pagar", FinanceListFragment.mAdapter.getItem(2).getStatus());
    }

    @Test
    public void aRefusalShowsTheServersMessageAndNoTotals() throws Exception {
        stub.loginAs("joao.pereira");
        // The intent is built by hand with the student dashboard key, so a professor login reaches
        // the screen without a student dashboard.
        Activity activity = Robolectric.buildActivity(FinanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FinanceActivity.class)
                        .putExtra("com.melralor.key", "com.melralor.dashStudent")).setup().get();

        StubServerRule.await(() -> "Disponível apenas para estudantes.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, FinanceListFragment.mAdapter.getCount());
        // With no data loaded, the total shows a single dash.
        assertEquals("-", ((TextView) activity.findViewById(R.id.finance_totalfees)).getText().toString());
    }

    @Test
    public void aRotatedScreenShowsOneList() throws Exception {
        stub.loginAs("ana.silva");
        ActivityController<FinanceActivity> screen = Robolectric.buildActivity(FinanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FinanceActivity.class)
                        .putExtra("com.melralor.key", "com.melralor.dashStudent")).setup();
        StubServerRule.await(() -> FinanceListFragment.mAdapter.getCount() == 4);

        // recreate tears the activity down and builds it again, as on rotation.
        screen.recreate();

        // Counting fragments by the main container's id catches a second list added on top of the
        // restored one.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.main_container).count());
    }
}
