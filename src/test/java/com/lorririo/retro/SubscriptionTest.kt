/*
 * Tests the subscription screen on a landscape tablet configuration, for Google Play and the
 * Amazon Appstore. Each test signs a fresh account in through TestFirebase, writes subscription
 * records to userSubs/<uid>/subs/<sku> in Firestore, opens the screen and reads its texts or
 * started intents. Records can be written before or after the screen opens, and the screen follows
 * them. offer must run after open, since it edits the open screen's view model. tearDown closes
 * every screen and ends any paid record, so a test never inherits another's subscription.
 */
package com.lorririo.retro

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.SkuDetails
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.lorririo.retro.amazon_iap.ManageAmazonUser
import com.lorririo.retro.amazon_iap.SubscriptionManager
import kotlinx.coroutines.flow.update
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.text.DateFormat
import java.util.Date

/** The subscription screen, Google Play and the Amazon Appstore (issue 8), on a landscape tablet. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class SubscriptionTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The expiry is one day (86,400,000 ms) ahead, so each record written with it is still
     * running. The expected renewal date text is formatted from this same value.
     */
    private val expiry = System.currentTimeMillis() + 86_400_000L

    /**
     * leaveAll closes the screens this test opened before TestFirebase.stop ends the paid record
     * and deletes the Firebase app.
     */
    @After fun tearDown() {
        Screens.leaveAll()
        TestFirebase.stop()
    }

    /** Opens the subscription screen and waits for the billing client's answer (none without Play services). */
    private fun open(): Activity {
        // A bare activity that only serves as the context the subscription intent is made from.
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        val screen = Screens.launch(Utils.sMakePrefsIntent_Subscription(home)).get()
        val vm = ViewModelProvider(screen as FragmentActivity)[ViewModel_GoogleSub::class.java]
        // The screen counts as ready once the billing status leaves Unknown. The extra 500 ms
        // gives it time to show that status.
        Screens.idleUntil { vm.stateFlow.value.status != GoogleSubStatus.Unknown }
        Screens.idleUntil(500)
        return screen
    }

    /**
     * Registers a package under the Play services name with Robolectric's package manager. The
     * first test shows this moves the screen from no supported store to Google billing being
     * unsupported.
     */
    private fun playServices() =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })

    private fun record(user: FirebaseUser, sku: String, fields: Map<String, Any>) {
        // This is the same path makePaid writes. The 500 ms idle gives the write time to reach the
        // screen before the caller looks.
        FirebaseFirestore.getInstance().collection("userSubs").document(user.uid).collection("subs").document(sku).set(fields)
        Screens.idleUntil(500)
    }

    /**
     * A Google Play record: a purchase token and a nested sub map whose expiryTimeMillis is the
     * day-ahead expiry.
     */
    private fun google(token: String) = mapOf("nType" to 4L, "purchaseToken" to token, "sub" to mapOf("expiryTimeMillis" to expiry))

    /** The screen's Google view model, handed the product list the Play Store answers the code's query with. */
    private fun offer(screen: Activity, vararg skus: Pair<String, String>): ViewModel_GoogleSub {
        val vm = ViewModelProvider(screen as FragmentActivity)[ViewModel_GoogleSub::class.java]
        // Only listSkuDetails changes in the state. Each SkuDetails is built from a JSON object
        // with productId, type subs and price, the shape the billing library parses.
        vm.stateFlow.update { state -> state.copy(listSkuDetails = skus.map { (sku, price) ->
            SkuDetails("""{"productId":"$sku","type":"subs","price":"$price"}""") }) }
        Screens.idleUntil(500)
        return vm
    }

    private fun click(screen: Activity, label: String) {
        Screens.click(screen, label)
        Screens.idleUntil(200)
    }

    @Test fun anUnpaidAccountSeesThatNoStoreAnswers() {
        TestFirebase.signIn()
        // With no store package the screen reports that no app store is supported. After
        // playServices the same account sees Google billing unsupported, because nothing answers
        // the billing client.
        assertTrue("No app store supported in this device" in Screens.texts(open()))
        playServices()
        val screen = open()
        assertTrue(Screens.idleUntil { "Google billing unsupported" in Screens.texts(screen) })
    }

    @Test fun aSubscriptionRecordShowsItsCardWithDatesAndManageSwitchCancel() {
        playServices()
        val user = TestFirebase.signIn()
        record(user, "retro.earlyadopter.monthly", google("tok-m"))
        val screen = open()
        offer(screen, "retro.earlyadopter.yearly" to "$49.99")
        // The card's renewal text uses a LONG date with a SHORT time, formatted in the host's
        // default locale from expiry.
        val date = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(Date(expiry))
        // A monthly record with a yearly offer gives one card with its dates, Manage and a switch
        // to the other period.
        assertTrue(Screens.idleUntil { Screens.texts(screen).containsAll(listOf("Google Play Monthly", "Will automatically renew $date", "Manage", "Switch to Yearly")) })
        click(screen, "Manage")
        // Manage opens the Play subscriptions page for the record's sku and the app's package.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=retro.earlyadopter.monthly&package=com.lorririo.retro",
            Screens.nextStarted()!!.dataString)
        record(user, "retro.earlyadopter.yearly", google("tok-y"))
        assertTrue(Screens.idleUntil { "Google Play Yearly" in Screens.texts(screen) })
        val texts = Screens.texts(screen)
        // With both the monthly and the yearly record present there is no period left to switch
        // to, so each of the two cards offers Cancel and neither offers Switch.
        assertEquals(listOf("Cancel", "Cancel"), texts.filter { it == "Cancel" || it.startsWith("Switch") })
    }

    @Test fun subscribingRunsTheBillingFlowAndThePurchasesRegistrationReportsTheServersFailure() {
        playServices()
        TestFirebase.signIn()
        val screen = open()
        val vm = offer(screen, "retro.earlyadopter.monthly" to "$4.99")
        assertTrue(Screens.texts(screen).containsAll(listOf("Monthly", "$4.99", "Subscribe")))
        click(screen, "Subscribe")
        // No Play Store on this host: the billing client answers that its service is disconnected.
        assertTrue(ShadowLog.getLogsForTag("ViewModel_GoogleSub").any { it.msg.startsWith("PurchasesUpdatedListener: -1 ") })
        assertFalse(vm.stateFlow.value.presentingUI)

        val err = ByteArrayOutputStream()
        val stderr = System.err
        // The registration failure is written to stderr, so stderr is captured here. The finally
        // block restores it even when idling throws.
        System.setErr(PrintStream(err, true))
        try {
            // The Play Store's broadcast of a new purchase.
            app.sendBroadcast(Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtra("RESPONSE_CODE", 0)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", arrayListOf(
                    """{"orderId":"GPA.1","productId":"retro.earlyadopter.monthly","purchaseToken":"tok","purchaseState":0,"acknowledged":false}"""))
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", arrayListOf("sig")))
            Screens.idleUntil(500)
        } finally { System.setErr(stderr) }
        // The broadcast's purchase reaches listPurchases by its token. The failed server
        // registration still brings pendingPurchaseOperations back to 0.
        assertEquals(listOf("tok"), vm.stateFlow.value.listPurchases!!.map { it.purchaseToken })
        assertTrue(err.toString().contains("Cloud Function registerSubscription2 is not available"))
        assertEquals(0, vm.stateFlow.value.pendingPurchaseOperations)
    }

    @Test fun onAnAmazonDeviceTheAmazonScreensReportTheAppstoresAnswers() {
        // Setting the manufacturer to Amazon is what moves the program onto its Amazon Appstore
        // screens.
        ShadowBuild.setManufacturer("Amazon")
        val user = TestFirebase.signIn()
        // An active available_subscriptions entry with the Amazon monthly sku gives the Appstore
        // product request something to ask about.
        FirebaseFirestore.getInstance().collection("available_subscriptions").document("monthly").set(mapOf("active" to true,
            "name" to "Monthly", "service" to "amazon", "sku" to ViewModel_GoogleSubKt.SKU_AMAZON_MONTHLY))
        val manage = Screens.launch(Intent(app, ManageAmazonUser::class.java)).get()
        // The wait allows up to 30 s for the product data request to finish. The Appstore answers
        // with no options for this marketplace.
        assertTrue(Screens.idleUntil(30_000) { SubscriptionManager.getInstance()!!.getProductDataComplete })
        Screens.idleUntil(200)
        assertEquals(listOf("Amazon Subscription", "No subscription options available for this Marketplace.", "Purchases", "Exit"),
            Screens.texts(manage))

        // A record holding only a receiptId under the Amazon sku shows as an Amazon card that
        // renews with no date.
        record(user, ViewModel_GoogleSubKt.SKU_AMAZON_MONTHLY, mapOf("receiptId" to "r1"))
        val screen = open()
        assertTrue(Screens.texts(screen).containsAll(listOf("Amazon Monthly", "Will automatically renew.", "Manage")))
        click(screen, "Manage")
        // On this card, Manage opens the Amazon subscriptions page rather than the Play one.
        assertEquals("https://amazon.com/gp/mas/your-account/myapps/yoursubscriptions/ref=mas_ya_subs", Screens.nextStarted()!!.dataString)
    }

    @Test fun onlyAPaidAccountGetsTheAllListAndLocalFolders() {
        // The stored mode asks for the All list. While the account is unpaid the program still
        // gives Recommended and no local sideload, until makePaid writes a running record.
        App.sGetPrefs().edit().putString("GameList_Sideload", Utils.kGameListMode_All).commit()
        val user = TestFirebase.signIn()
        assertEquals(Utils.kGameListMode_Recommended, Utils.sGetActualGameListMode())
        assertFalse(Utils.sEnableLocalSideload())
        TestFirebase.makePaid(user)
        assertEquals(Utils.kGameListMode_All, Utils.sGetActualGameListMode())
        assertTrue(Utils.sEnableLocalSideload())
    }
}
