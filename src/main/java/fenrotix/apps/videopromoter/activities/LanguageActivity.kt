/*
 * Builds a single-choice list from two parallel resource arrays, names shown and codes stored,
 * matched by position. A tap stores that row's code and starts MainActivity in a cleared task, so
 * the app's screens are created afresh under the new language.
 */
package fenrotix.apps.videopromoter.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.addvideo.BaseActivity
import fenrotix.apps.videopromoter.R

/**
 * Lists the app's languages with the stored one checked. A choice is stored under "Language" in
 * "languagepreference", which BaseActivity applies to every screen, and MainActivity reopens.
 */
class LanguageActivity : BaseActivity() {

    override fun onNetworkAvailable() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.language_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.title).text = getString(R.string.language)
        val codes = resources.getStringArray(R.array.language_codes)
        val preferences = getSharedPreferences("languagepreference", MODE_PRIVATE)
        val list = findViewById<ListView>(R.id.language_list)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, resources.getStringArray(R.array.language_names))
        // indexOf gives -1 when no language or an unknown code is stored, which is no row of the
        // list.
        list.setItemChecked(codes.indexOf(preferences.getString("Language", "no_value")), true)
        list.setOnItemClickListener { _, _, position, _ ->
            preferences.edit().putString("Language", codes[position]).commit()
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }
}
