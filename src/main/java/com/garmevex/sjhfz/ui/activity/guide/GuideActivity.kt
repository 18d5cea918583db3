/*
 * Runs a selection screen where the user toggles up to eight option buttons, ticks a confirmation
 * area and submits. Each button's own selected flag holds its state, and setBtnColor flips that
 * flag and recolours the text to match. On submit, the code checks the confirmation area's
 * visibility, then copies the trimmed labels of the selected buttons into the shared list. If at
 * least one is chosen, it opens LoginActivity and stores the list as JSON through SaveUtil;
 * otherwise it shows a failure toast.
 */
package com.garmevex.sjhfz.ui.activity.guide

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.click
import com.google.gson.Gson

class GuideActivity:BaseActivity() {
    companion object{
        /**
         * Lives in the companion object, so one list is shared by every instance of this screen
         * and outlives each one; submit clears it before refilling.
         */
        private var list:MutableList<String> = mutableListOf()
    }
    override fun layoutId(): Int {
        return R.layout.activity_guide
    }
    /**
     * Resets all eight buttons to unselected, because the submit handler reads each button's
     * isSelected flag as the user's choice.
     */
    override fun initData() {
        findViewById<Button>(R.id.guide_btn1).isSelected = false
        findViewById<Button>(R.id.guide_btn2).isSelected = false
        findViewById<Button>(R.id.guide_btn3).isSelected = false
        findViewById<Button>(R.id.guide_btn4).isSelected = false
        findViewById<Button>(R.id.guide_btn5).isSelected = false
        findViewById<Button>(R.id.guide_btn6).isSelected = false
        findViewById<Button>(R.id.guide_btn7).isSelected = false
        findViewById<Button>(R.id.guide_btn8).isSelected = false
    }

    override fun start() {
    }

    override fun initView() {
        // Goes back to LoginActivity without saving anything.
        findViewById<ImageView>(R.id.guide_back).click {
            startActivity(Intent(this@GuideActivity, LoginActivity::class.java))
            finish()
        }
        // Tapping the layout shows or hides guide_ivSelect, and that visibility is the tick that
        // checkSelect later tests.
        findViewById<RelativeLayout>(R.id.guide_selectLayout).click {
            findViewById<LinearLayout>(R.id.guide_ivSelect).visibility = if (findViewById<LinearLayout>(R.id.guide_ivSelect).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        // Submit requires the tick first, then at least one selected option; each case that fails
        // gets its own failure toast.
        findViewById<TextView>(R.id.guide_btn).click {
            if (checkSelect()){
                // Without this clear, labels from an earlier submit would stay in the shared list
                // and be saved again.
                list.clear()
                // Labels are added in button order 1 to 8, whatever order they were tapped in; for
                // example, selecting buttons 5 and 2 saves button 2's label first.
                if (findViewById<Button>(R.id.guide_btn1).isSelected) {
                    list.add(findViewById<Button>(R.id.guide_btn1).text.trim().toString())
                }
                if (findViewById<Button>(R.id.guide_btn2).isSelected) {
                    list.add(findViewById<Button>(R.id.guide_btn2).text.trim().toString())
                }
                if (findViewById<Button>(R.id.guide_btn3).isSelected) {
                    list.add(findViewById<Button>(R.id.guide_btn3).text.trim().toString())
                }
                if (findViewById<Button>(R.id.guide_btn4).isSelected) {
                    list.add(findViewById<Button>(R.id.guide_btn4).text.trim().toString())
                }
                if (findViewById<Button>(R.id.guide_btn5).isSelected) {
                    list.add(findViewById<Button>(R.id.guide_btn5).text.trim().toString())
                }
                if (findViewById<Button>(R.id.guide_btn6).isSelected){
                    list.add(findViewById<Button>(R.id.guide_btn6).text.trim().toString())
                }
                if (findViewById<Button>(R.id.guide_btn7).isSelected) {
                    list.add(findViewById<Button>(R.id.guide_btn7).text.trim().toString())
                }
                if (findViewById<Button>(R.id.guide_btn8).isSelected) {
                    list.add(findViewById<Button>(R.id.guide_btn8).text.trim().toString())
                }
                // At least one label exists, so the screen moves on and saves the choices.
                if (list.size > 0 && list != null) {
                    startActivity(Intent(this@GuideActivity,LoginActivity::class.java))
                    finish()
                    // Gson writes the list as a JSON array of strings, for example two labels A
                    // and B become ["A","B"].
                    SaveUtil.setPhoneContent(Gson().toJson(list))
                } else {
                    showToastFailure("请至少选择一项")
                }
            }else{
                showToastFailure("请勾选")
            }
        }
        // Every option button toggles only itself, so any mix of the eight can be selected.
        findViewById<Button>(R.id.guide_btn1).click {
            setBtnColor(findViewById(R.id.guide_btn1))
        }
        findViewById<Button>(R.id.guide_btn2).click {
            setBtnColor(findViewById(R.id.guide_btn2))
        }
        findViewById<Button>(R.id.guide_btn3).click {
            setBtnColor(findViewById(R.id.guide_btn3))
        }
        findViewById<Button>(R.id.guide_btn4).click {
            setBtnColor(findViewById(R.id.guide_btn4))
        }
        findViewById<Button>(R.id.guide_btn5).click {
            setBtnColor(findViewById(R.id.guide_btn5))
        }
        findViewById<Button>(R.id.guide_btn6).click {
            setBtnColor(findViewById(R.id.guide_btn6))
        }
        findViewById<Button>(R.id.guide_btn7).click {
            setBtnColor(findViewById(R.id.guide_btn7))
        }
        findViewById<Button>(R.id.guide_btn8).click {
            setBtnColor(findViewById(R.id.guide_btn8))
        }
    }
    /**
     * Flips the selection and then picks the colour from the new state, so a tap on an unselected
     * button selects it and uses new_price; a second tap returns it to app_ff191d31.
     */
    private fun setBtnColor(view: Button){
        view.isSelected = !view.isSelected
        view.setTextColor(ContextCompat.getColor(this,if (view.isSelected) R.color.new_price else R.color.app_ff191d31 ))
    }
    /**
     * Stands in for a checkbox: returns true only while guide_ivSelect is VISIBLE.
     */
    private fun checkSelect():Boolean{
        return findViewById<LinearLayout>(R.id.guide_ivSelect).visibility  == View.VISIBLE
    }
}
