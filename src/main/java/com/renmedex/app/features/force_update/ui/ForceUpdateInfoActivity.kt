/*
 * Shows an update screen whose button opens the store listing for a package name. Callers build
 * the launch intent with newIntent, which stores that name as an extra that the click handler in
 * onCreate reads back.
 */
package com.renmedex.app.features.force_update.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.renmedex.app.base.extensions.openPlayStoreForApp
import com.renmedex.app.force_update.R

class ForceUpdateInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_force_update_info)

        findViewById<MaterialButton>(R.id.btnUpdate).setOnClickListener {
            openPlayStoreForApp(intent.getStringExtra(PGK_NAME) ?: "")
        }
    }

    companion object {
        /**
         * Key shared by newIntent and onCreate, so the extra that is written and the one that is
         * read always match.
         */
        private const val PGK_NAME = "PGK_NAME"

        fun newIntent(context: Context, pkgName: String): Intent {
            return Intent(context, ForceUpdateInfoActivity::class.java).apply {
                putExtra(PGK_NAME, pkgName)
            }
        }
    }
}
