/*
 * Shows a two-wheel year and month picker in a dialog and hands the chosen pair to a listener.
 * initData fills both lists when the dialog is constructed and selects the first entry of each.
 * show(year, month) moves the stored indexes to matching entries before showing, and onCreate
 * builds the non-cyclic wheels at those indexes. onChanged keeps selectedYear and selectedMonth in
 * step with the wheels, and the submit button passes them to the listener before the dialog
 * closes.
 */
package com.fentenix.fastpay.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fentenix.fastpay.ui.wheelview.ArrayWheelAdapter;
import com.fentenix.fastpay.ui.wheelview.OnWheelChangedListener;
import com.fentenix.fastpay.ui.wheelview.WheelView;
import com.fentenix.ui.resource.ResourceUtils;

/**
 * 信用卡日期选择Dialog
 *
 */
public class DateDialog extends Dialog implements View.OnClickListener,
        OnWheelChangedListener {

    public interface OnDataSelectedListener {
        public void onSelected(final String year, final String month);
    }

    /**
     * May be null; a submit click then only dismisses the dialog.
     */
    private OnDataSelectedListener dataSelectedListener;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private Button submitButton;

    private ArrayWheelAdapter yearAdapter;
    private ArrayWheelAdapter monthAdapter;

    private String selectedYear;
    private String selectedMonth;

    private String[] years; //年
    private String[] months; // 月

    /**
     * Start positions that onCreate applies to the wheels. Both begin at 0, the first year and the
     * first month, and show(year, month) overwrites them.
     */
    private int yearIndex = 0;
    private int monthIndex = 0;
    /**
     * When true, each wheel shows three rows; when false, it shows five.
     */
    private boolean compact;

    /**
     * 设置日期选择监听
     */
    public void setOnDateSelectedListener(final OnDataSelectedListener listener) {
        dataSelectedListener = listener;
    }

    @Override
    public void onClick(View v) {

        // Only the submit button reports a selection. Every click still reaches dismiss() below,
        // so any other view routed here just closes the dialog.
        if (v == submitButton) {

            if (dataSelectedListener != null) {
            	String selectedYearTrim="";
            	String selectedMonthTrim="";
            	// A value of length zero or one reaches the listener as an empty string. A longer
            	// value passes whole, because substring(0, length()) keeps every character.
            	if(!TextUtils.isEmpty(selectedYear) && selectedYear.length()>1){
            		selectedYearTrim = selectedYear.substring(0, selectedYear.length());
            	}
            	if(!TextUtils.isEmpty(selectedMonth) && selectedMonth.length()>1){
            		selectedMonthTrim = selectedMonth.substring(0, selectedMonth.length());
            	}
            	
                dataSelectedListener.onSelected(selectedYearTrim,
                		selectedMonthTrim);
            }
        }
        
        dismiss();
    }

    public DateDialog(Context context, boolean compact) {
        super(context, ResourceUtils.getStyle(context, "fentenix_prompt_dialog"));
        this.compact = compact;
        
        initData();
    }
    
    public DateDialog(Context context, int themeResId, boolean compact) {
		super(context, themeResId);
		this.compact = compact;
		
		initData();
	}

    private void initData() {

        // Builds thirty-one years starting at 2014. The integer addition runs before the string
        // append, so i = 0 gives "2014" and i = 30 gives "2044".
        years = new String[31];
        for (int i = 0; i <= 30; ++i) {
            years[i] = 2014 + i + "";
        }

        Context ctx = getContext();
        // Month labels come from a string array resource. The preselection below reads its entry
        // 0, so the array must not be empty.
        months = ctx.getResources().getStringArray(ResourceUtils.getArray(ctx, "fentenix_month"));

        selectedYear = years[yearIndex];
        selectedMonth = months[monthIndex];
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Events from both wheels arrive here, and the wheel reference decides which selection to
        // update.
        if (wheel == yearWheel) {
            selectedYear = yearAdapter.getItem(newValue);
        } else if (wheel == monthWheel) {
            selectedMonth = monthAdapter.getItem(newValue);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayout(getContext(), "fentenix_oneclickpay_layout_date_view"));

        yearWheel = (WheelView) findViewById(ResourceUtils.getId(getContext(), "v_year"));
        monthWheel = (WheelView) findViewById(ResourceUtils.getId(getContext(), "v_month"));
        submitButton = (Button) findViewById(ResourceUtils.getId(getContext(), "btn_submit"));

        yearWheel.addChangingListener(this);
        monthWheel.addChangingListener(this);
        submitButton.setOnClickListener(this);

        //年 设置没有循环滚动
        yearWheel.setCyclic(false);
        //月 设置没有循环滚动
        monthWheel.setCyclic(false);

        // 初始化年
        yearAdapter = new ArrayWheelAdapter(this.years);
        if(this.compact){
        	this.yearWheel.setVisibleItems(3);//设置可见条目
        }else{
        	this.yearWheel.setVisibleItems(5);//设置可见条目
        }
        yearWheel.setAdapter(yearAdapter);
        yearWheel.setCurrentItem(yearIndex);

        // 初始化月
        monthAdapter = new ArrayWheelAdapter(this.months);
        if(this.compact){
        	this.monthWheel.setVisibleItems(3);//设置可见条目
        }else{
        	this.monthWheel.setVisibleItems(5);//设置可见条目
        }
        monthWheel.setAdapter(monthAdapter);
        monthWheel.setCurrentItem(monthIndex);

    }

    public void show(String year, String month) {

        if (!TextUtils.isEmpty(year)) {
            for (int i = 0; i < this.years.length; ++i) {
                // Matching is by substring, so the first entry containing the argument wins. "15"
                // selects "2015" at index 1, while "20" selects "2014" at index 0. With no match,
                // the previous index stays.
                if (this.years[i].indexOf(year) >= 0) {
                    yearIndex = i;
                    break;
                }
            }
        } else {
            yearIndex = 0;
        }

        if (!TextUtils.isEmpty(month)) {
            for (int i = 0; i < this.months.length; ++i) {
                if (this.months[i].indexOf(month) >= 0) {
                    monthIndex = i;
                    break;
                }
            }
        } else {
            monthIndex = 0;
        }

        // On its first call, Dialog.show() creates the dialog, which runs onCreate and applies the
        // indexes just set.
        show();
    }


}
