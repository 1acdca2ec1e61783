/*
 * Shows one program's detail screen. It reads "program_id" from the launching intent, and if that
 * id is empty it shows a toast and closes. Otherwise it injects the FM service through ARouter and
 * adds an FMProgramFragment that gets the same id in its arguments. The injected service is bound
 * to the fl_fm_parent container and tagged in onCreate, refreshed on every resume and released on
 * destroy.
 */
package com.welnetro.fm.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.welnetro.base.service.FMService
import com.welnetro.base.util.ToastUtils
import com.welnetro.fm.R
import com.welnetro.fm.fragment.FMProgramFragment

/**
 * 节目详情
 */
@Route(path = "/FM/FMProgramActivity")
class FMProgramActivity : AppCompatActivity() {

    /**
     * The extra is read lazily, on first access, which happens in onCreate once the activity has
     * its intent.
     */
    private val programIdLazy = lazy { intent.getStringExtra("program_id") }

    @Autowired(name = "/FM/FMServiceImpl")
    @JvmField
    var fmService: FMService? = null
    private var programFragment: FMProgramFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fmprogram)
        if (TextUtils.isEmpty(programId)) {
            ToastUtils.showToast("programId can't be null ...")
            finish()
            return
        }
        // Injection runs only after the id check, so on the early-finish path fmService stays null
        // and the safe calls in onResume and onDestroy do nothing.
        ARouter.getInstance().inject(this)
        val ts = supportFragmentManager.beginTransaction()
        programFragment = FMProgramFragment()
        val bundle = Bundle()
        bundle.putString("program_id", programId)
        programFragment?.arguments = bundle
        ts.add(R.id.fl_container, programFragment!!)
        ts.commit()
        val flFMContainer = findViewById<FrameLayout>(R.id.fl_fm_parent)
        fmService?.bindView(flFMContainer)
        fmService?.bindTag("fm_program")
    }

    override fun onResume() {
        super.onResume()
        fmService?.refresh()
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Only request codes 1 and 2 with RESULT_OK reach the fragment; every other result
                // is dropped here.
                1, 2 -> programFragment?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        fmService?.release()
    }

    private val programId: String?
        get() = programIdLazy.value
}
