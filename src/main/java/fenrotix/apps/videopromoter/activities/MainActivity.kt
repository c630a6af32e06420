/*
 * Builds the app's main screen, which shows either a Google sign-in button or, once signed in, a
 * navigation drawer and three bottom-tab fragments. setView picks the branch from
 * UserUtils.signedIn. It is run on create and again after logout. In the signed-in branch a
 * coroutine loads user data, config and videos in turn before it wires the tabs. onActivityResult
 * turns the sign-in result into a Firebase credential and hands it to GoogleSignInCoroutine. Tab
 * switches hide the fragment in currentFragment and show the chosen one, so currentFragment must
 * always name the visible tab.
 */
package fenrotix.apps.videopromoter.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.addvideo.BaseActivity
import app.addvideo.ConsentDialog
import app.addvideo.DeleteAccountClickListener
import app.addvideo.GoogleSignInCoroutine
import app.coins.HomeFragment
import app.coins.MoneyFragment
import app.coins.ViewFragment
import app.user.utils.ImageTransform
import app.user.utils.UserUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.GoogleAuthProvider
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import fenrotix.apps.videopromoter.R

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var signInOptions: GoogleSignInOptions
    lateinit var googleSignInClient: GoogleSignInClient

    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Captured once when the activity is built and shared by the tab listener and setView's
     * fragment setup.
     */
    private val fragmentManager: FragmentManager = supportFragmentManager
    private val viewFragment= ViewFragment()
    private val promoteFragment= HomeFragment()
    private val othersFragment= MoneyFragment()
    /**
     * Starts as the view tab because setView adds viewFragment unhidden and marks action_view as
     * checked.
     */
    private var currentFragment: Fragment = viewFragment
    /**
     * Passed to startActivityForResult for the sign-in intent and matched again in
     * onActivityResult.
     */
    private val signInRequestCode=109

    /**
     * Each tab hides whatever currentFragment holds and shows its own fragment. For example,
     * tapping promote while on view hides viewFragment, shows promoteFragment and records
     * promoteFragment as current. Returning true lets the bar mark the item selected. An unknown
     * id falls through to false and leaves the selection as it was.
     */
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.action_view -> {
                fragmentManager.beginTransaction()
                    .hide(currentFragment)
                    .show(viewFragment)
                    .commit()
                setCurrentFragment(viewFragment)
                val bundle = Bundle()
                bundle.putString("Current_Tab","View_Tab")
                // Logs the tab under one event name, with the tab told apart by the Current_Tab
                // value.
                firebaseAnalytics.logEvent("Current_Screen",bundle)
                return@OnNavigationItemSelectedListener true
            }
            R.id.action_promote -> {
                fragmentManager.beginTransaction()
                    .hide(currentFragment)
                    .show(promoteFragment)
                    .commit()
                setCurrentFragment(promoteFragment)
                val bundle = Bundle()
                bundle.putString("Current_Tab","Promote_Tab")
                firebaseAnalytics.logEvent("Current_Screen",bundle)
                return@OnNavigationItemSelectedListener true
            }
            R.id.action_others -> {
                fragmentManager.beginTransaction()
                    .hide(currentFragment)
                    .show(othersFragment)
                    .commit()
                setCurrentFragment(othersFragment)
                val bundle = Bundle()
                // The others tab is logged as Coins_Tab, not Others_Tab.
                bundle.putString("Current_Tab","Coins_Tab")
                firebaseAnalytics.logEvent("Current_Screen",bundle)
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        // All view wiring lives in setView so that logout can rebuild the screen by calling it
        // again.
        setView()
    }

    fun setCurrentFragment(fragment: Fragment){
        this.currentFragment=fragment
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The base context is already set, so attaching it again throws and is ignored.
        try {
            super.attachBaseContext(baseContext)
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Handles the drawer menu. Whatever item is chosen, the drawer is closed afterwards and true
     * is returned.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.language -> {
                startActivity(Intent(baseContext,LanguageActivity::class.java))
            }
            R.id.configure_ads -> {
                startActivity(Intent(baseContext,AdsActivity::class.java))
            }
            R.id.consent -> {
                startActivity(Intent(baseContext,ConsentActivity::class.java))
            }
            R.id.privacy_policy -> {
                startActivity(
                    Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://privacy.example/policy/home"))
                )
            }
            R.id.contact_us -> {
                val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:support@mail.example")
                }
                startActivity(emailIntent)
            }
            R.id.share -> {
                startActivity(
                    Intent(baseContext,ShareActivity::class.java)
                )
            }
            R.id.delete_account -> {
                showAlert(DeleteAccountPrompt(this))
            }
            // After logout, setView reads UserUtils.signedIn again to decide which layout to show
            // and rebuilds the sign-in client.
            R.id.logout -> {
                UserUtils.reloadAuth()
                googleSignInClient.signOut()
                setView()
            }
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // drawerToggle is null while signed out, so the safe call gives null and the event goes to
        // the superclass.
        return if (drawerToggle?.onOptionsItemSelected(item)==true) true else super.onOptionsItemSelected(item)
    }

    override fun onNetworkAvailable() {
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the toolbar coin count from UserUtils.userData each time the activity comes
        // back to the front.
        updateCoinsDisplay()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==signInRequestCode){
            showProgressMessage(getString(R.string.signing_you_in))
            // getResult below throws ApiException when the sign-in task failed, which sends
            // control to the catch branch.
            val task= GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val googleAccount = task.getResult(ApiException::class.java)!!
                // The ID token exists because setView asked for it with requestIdToken; the access
                // token argument is null.
                val authCredential = GoogleAuthProvider.getCredential(googleAccount.idToken, null)
                GlobalScope.launch(Dispatchers.Main) { GoogleSignInCoroutine(this@MainActivity, authCredential).run() }
            }catch (e: ApiException){
                dismissProgress()
                val bundle=Bundle()
                bundle.putString("Signin_Status","Signin_Fail")
                bundle.putString("Fail_Reason",e.message)
                // Logs the failure together with the exception message as Fail_Reason before
                // asking the user to try again.
                firebaseAnalytics.logEvent("Google_Signin_Clicked",bundle)
                showAlert {
                    setTitle(getString(R.string.try_again))
                    setMessage(getString(R.string.signin_error))
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back closes an open drawer first; only when the drawer is closed does back go to the
        // default handling.
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)){
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        }else {
            super.onBackPressed()
        }
    }

    fun setView(){
        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.title).text=getString(R.string.toolbar_title)
        setSupportActionBar(findViewById<View>(R.id.toolbar).findViewById<Toolbar>(R.id.toolbar))

        checkForVersion()

        // The options ask for the email and for an ID token tied to the default web client id.
        // onActivityResult needs that token to build the Firebase credential.
        val gso: GoogleSignInOptions.Builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        gso.requestEmail()
        gso.requestIdToken(getString(R.string.default_web_client_id))
        signInOptions =gso.build()

        googleSignInClient= GoogleSignIn.getClient(this,signInOptions)

        // Only the signed-in branch installs the drawer listener and toggle, which is why
        // onOptionsItemSelected has to allow for a null toggle.
        if (UserUtils.signedIn){
            findViewById<LinearLayout>(R.id.signed_in_view).visibility=View.VISIBLE
            findViewById<FrameLayout>(R.id.signed_out_view).visibility=View.GONE
            findViewById<NavigationView>(R.id.navigation_view).setNavigationItemSelectedListener(this)

            drawerToggle = ActionBarDrawerToggle(
                this,findViewById<DrawerLayout>(R.id.drawerLayout),
                R.string.open,
                R.string.close)

            drawerToggle?.syncState()
            drawerToggle?.setDrawerIndicatorEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)

            GlobalScope.launch(Dispatchers.Main){
                showProgressMessage(getString(R.string.getting_data))
                try {
                    // dataLoaded holds the result of getUserData. User data and config are loaded
                    // one after the other on IO, because the checks below read both.
                    val dataLoaded= GlobalScope.async(Dispatchers.IO){
                        UserUtils.getUserData()
                    }.await()
                    GlobalScope.async(Dispatchers.IO){
                        UserUtils.getConfigData()
                    }.await()
                    // With in-app purchases turned off in config, the others tab is removed from
                    // the bottom bar before the tabs are wired.
                    if (!UserUtils.configData.iapEnabled){
                        findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.removeItem(R.id.action_others)
                    }
                    if (!UserUtils.userData.skip_virtual_device_check){
                        val disableVirtualText= UserUtils.configData.disable_virtual_text
                        // When the device check applies and checkEligibility passes, the dialog is
                        // shown and the coroutine returns early. Videos, tabs and the header are
                        // then not set up in this run.
                        if (disableVirtualText && checkEligibility()){
                            showDialog(SetViewAction(0,this@MainActivity))
                            return@launch
                        }
                    }
                    // Each load starts the queue afresh, and fetches even after an empty load.
                    UserUtils.lastVideoExists = true
                    val videos=GlobalScope.async(Dispatchers.IO){
                        UserUtils.getVideos()
                    }.await()
                    // The analytics user id comes from the user data loaded above.
                    firebaseAnalytics.setUserId(UserUtils.userData.id)
                    // The video list is cleared and refilled rather than appended to, so a repeat
                    // call of setView does not duplicate entries.
                    UserUtils.videoList.clear()
                    UserUtils.videoList.addAll(videos)
                    dismissProgress()
                    findViewById<BottomNavigationView>(R.id.bottom_navigation)
                        .setOnNavigationItemSelectedListener(navigationListener)
                    findViewById<BottomNavigationView>(R.id.bottom_navigation)
                        .menu.findItem(R.id.action_view).isChecked=true
                    // The tab fragments are added only once; the others start hidden behind the view tab.
                    // Tabs restored from an earlier instance are replaced by this instance's own.
                    if (fragmentManager.findFragmentByTag("3") != othersFragment) {
                        if (!othersFragment.isAdded) {
                            // replace, rather than add, clears the container of any fragments
                            // already in it. It runs first so the later adds are not removed.
                            // viewFragment is added last and is the only tab left visible.
                            fragmentManager.beginTransaction().replace(R.id.main_content, othersFragment, "3")
                                .hide(othersFragment)
                                .commit()
                        }
                        if (!promoteFragment.isAdded) {
                            fragmentManager.beginTransaction().add(R.id.main_content, promoteFragment, "2")
                                .hide(promoteFragment)
                                .commit()
                        }
                        if (!viewFragment.isAdded) {
                            fragmentManager.beginTransaction()
                                .add(R.id.main_content, viewFragment, "1").commit()
                        }
                    }
                    // A false result from getUserData skips the header and consent steps and
                    // offers the SetViewAction(1) alert instead. The tabs above are already added
                    // by then.
                    if (!dataLoaded){
                        showAlert(SetViewAction(1,this@MainActivity))
                    }else{
                        // The header's views sit in the drawer's list, so they are looked up there.
                        val header = findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
                        if (UserUtils.userData.profile_pic.isNotEmpty()){
                            // Exceptions thrown while starting the image load are caught, so the
                            // name and email below are still filled in.
                            try {
                                Picasso.with(baseContext).load(UserUtils.userData.profile_pic)
                                    .placeholder(R.mipmap.ic_launcher)
                                    .error(R.mipmap.ic_launcher)
                                    .transform(ImageTransform())
                                    .into(header.findViewById<ImageView>(R.id.profile_image))
                            }catch (e: Exception){
                            }
                        }
                        header.findViewById<TextView>(R.id.profile_name).text=UserUtils.userData.name
                        header.findViewById<TextView>(R.id.profile_email).text=UserUtils.userData.email
                        updateCoinsDisplay()
                        // The consent dialog appears only after the user data has loaded and shows
                        // consent_accepted as false.
                        if (!UserUtils.userData.consent_accepted) {
                            showDialog(ConsentDialog(this@MainActivity))
                        }
                    }
                }catch (e: Exception){
                    // A failed load closes the progress and offers a retry, as a failed user data load does.
                    dismissProgress()
                    showAlert(SetViewAction(1,this@MainActivity))
                }
            }
        }else{
            findViewById<LinearLayout>(R.id.signed_in_view).visibility=View.GONE
            findViewById<FrameLayout>(R.id.signed_out_view).visibility=View.VISIBLE
            // While signed out there is no drawer, so the home-up indicator is turned off.
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            // While signed out this hides the coin count and icon in the toolbar.
            updateCoinsDisplay()
            findViewById<SignInButton>(R.id.google_signin).setOnClickListener{
                val signInIntent=googleSignInClient.signInIntent
                // The result comes back in onActivityResult under signInRequestCode.
                startActivityForResult(signInIntent, signInRequestCode)
            }
        }
    }

    /**
     * Shows the coin count and icon only while signed in, taking the number from
     * UserUtils.userData.coins. Otherwise both are set to GONE.
     */
    fun updateCoinsDisplay(){
        if (UserUtils.signedIn){
            findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.coins).visibility=View.VISIBLE
            findViewById<View>(R.id.toolbar).findViewById<View>(R.id.coin_img).visibility=View.VISIBLE
            findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.coins).text= UserUtils.userData.coins.toString()
        }else{
            findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.coins).visibility=View.GONE
            findViewById<View>(R.id.toolbar).findViewById<View>(R.id.coin_img).visibility=View.GONE
        }
    }

    /**
     * The delete-account confirmation; its positive button deletes through DeleteAccountClickListener.
     */
    class DeleteAccountPrompt(val activity: MainActivity) : (AlertDialog.Builder) -> Unit {
        /**
         * Fills in the builder it is given. The positive listener receives this prompt, whose
         * public activity property gives it the activity. The negative button has no listener, so
         * choosing it only closes the dialog.
         */
        override fun invoke(builder: AlertDialog.Builder) {
            builder.setTitle(activity.getString(R.string.delete_account))
            builder.setMessage(activity.getString(R.string.delete_account_msg))
            builder.setPositiveButton(activity.getString(R.string.yes), DeleteAccountClickListener(this))
            builder.setNegativeButton(activity.getString(R.string.no), null)
        }
    }
}
