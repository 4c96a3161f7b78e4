/*
 * Switches the leader scan-statistics screen between an overall fragment and an individual
 * fragment inside the scan_static_leader_content frame. initFragments builds both fragments once
 * and shows the first. Tapping either tab label swaps the highlight image and the text colours,
 * then calls changeFragment with index 0 or 1. currentFragment remembers which fragment is
 * showing, so tapping the tab already selected runs no transaction.
 */
package com.unicom.zing.qrgo.activities.work.menu_function;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.fragments.work_stage.menu_function.FrgScanStaticLeaderIndividual;
import com.unicom.zing.qrgo.fragments.work_stage.menu_function.FrgScanStaticLeaderOverall;
import com.unicom.zing.qrgo.util.Util;

import java.util.ArrayList;

public class ScanStatisticLeaderActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView menuOverall;
	private TextView menuIndividual;
	
	private FrameLayout contentFrame;
	
	private ImageView bgSwitchMenu;
	private Drawable bgOnOverall;
	private Drawable bgOnIndividual;
	
	private ImageView btnBack;
	
	/**
	 * Index 0 holds the overall fragment and index 1 the individual one. changeToOverall and
	 * changeToIndividual depend on this order.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private Fragment currentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_scan_statistic_leader_menu);
		Util.i("created activity");
		init();
	}
	
	private void init(){
		findViews();
		initViews();
	}
	
	private void initViews(){
		initFragments();
		menuOverall.setOnClickListener(this);
		menuIndividual.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
	private void initFragments(){
		// The size guard means a second call does not append duplicates. changeFragment(0) still
		// runs either way.
		if (fragmentList.size() < 2) {
			fragmentList.add(new FrgScanStaticLeaderOverall());
			fragmentList.add(new FrgScanStaticLeaderIndividual());
		}
		// Shows the overall fragment without touching the tab image or colours, which keep
		// whatever the layout sets.
		changeFragment(0);
	}

	private void findViews(){
		menuOverall = (TextView)findViewById(R.id.btn_menu_overall);
		menuIndividual = (TextView)findViewById(R.id.btn_menu_individual);
		contentFrame = (FrameLayout)findViewById(R.id.scan_static_leader_content);
		// Both highlight drawables are loaded once here and reused on every tab switch.
		bgOnOverall = this.getResources().getDrawable(R.drawable.bg_bulletin_on);
		bgOnIndividual = this.getResources().getDrawable(R.drawable.bg_message_on);
		bgSwitchMenu = (ImageView)findViewById(R.id.bg_switch_menu);
		btnBack = (ImageView)findViewById(R.id.btn_back);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == menuOverall.getId()) {
			changeToOverall();
		} else if (id == menuIndividual.getId()) {
			changeToIndividual();
		} else if (id == btnBack.getId()) {
			finish();
		}
	}

	/**
	 * The colours and image are reset even when this tab is already active. changeFragment then
	 * skips the transaction.
	 */
	private void changeToOverall() {
		bgSwitchMenu.setImageDrawable(bgOnOverall);
		menuOverall.setTextColor(this.getResources().getColor(R.color.white));
		menuIndividual.setTextColor(this.getResources().getColor(R.color.orange_switch));
		changeFragment(0);
	}

	private void changeToIndividual() {
		bgSwitchMenu.setImageDrawable(bgOnIndividual);
		menuOverall.setTextColor(this.getResources().getColor(R.color.orange_switch));
		menuIndividual.setTextColor(this.getResources().getColor(R.color.white));
		
		changeFragment(1);
		
	}


	/**
	 * position must be 0 or 1; anything else makes get throw IndexOutOfBoundsException. The frame
	 * is replaced only when the chosen fragment differs from the one currently shown.
	 */
	public void changeFragment(int position){
		Fragment fragmentTmp = fragmentList.get(position);
		if(fragmentTmp != currentFragment){
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.scan_static_leader_content, fragmentList.get(position));
			// currentFragment is updated before commit, so a second call made before the
			// transaction runs sees the new fragment and adds no duplicate replace.
			currentFragment = fragmentTmp;
			transaction.commit();
		}
	}

}
