/*
 * Shows a scrolling list of FAQ question and answer pairs read from two string array resources,
 * with an ad banner and analytics screen tracking. onCreate binds the list view and sets up the
 * action bar. onPostCreate then turns the arrays into FaqModel items and attaches a
 * FaqArrayAdapter. That adapter reuses row views through FaqViewHolder so each row's text views
 * are looked up only once.
 */
package app.pedometer;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pedometer.models.AdMobModel;
import app.pedometer.models.FaqModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

public class FaqActivity extends ActionBarActivity{

	private ListView faqListView;
	private RelativeLayout banner;
	
	private ArrayList<FaqModel> faqData;
	private ArrayAdapter<FaqModel> listAdapter;
	
	private ActionBar actionBar;
	
	private final String googleAnalyticsKey = "UA-00000000-0";
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.faq_activity);
		
		//  Get the mGaTracker instance
		mGaInstance = GoogleAnalytics.getInstance(this);
		//  Create new mGaTracker with property ID
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);
		
		faqListView = (ListView) findViewById(R.id.faqs);
		banner = (RelativeLayout) findViewById(R.id.bannerLayout);
		
		new AdMobModel(this, banner);
		
		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.FAQ));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{		
		// Runs after onCreate has bound faqListView, which initializeFaq needs.
		initializeFaq();
		
		super.onPostCreate(savedInstanceState);
	}
	
	/**
	 * The action bar's up arrow behaves like the back button; any other item goes to the
	 * superclass, and its result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;

		switch (item.getItemId()) 
		{  
			case android.R.id.home:
				onBackPressed();
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}  

		return result;
	}
	
	/**
	 * Get the resources and populate the FaqModels.
	 */
	private void initializeFaq() 
	{
		faqData = new ArrayList<FaqModel>();
		Resources resources = getResources();
		String[] questions = resources.getStringArray(R.array.faqQuestions);
		String[] answers = resources.getStringArray(R.array.faqAwnsers);

		if(questions == null || answers == null)
			return;

		// Question i is paired with answer i by index, so both arrays must list entries in the
		// same order, and answers needs at least as many entries as questions.
		for(int i = 0 ; i < questions.length ; i++)
		{
			FaqModel item = new FaqModel();
			
			item.questions = questions[i];
			item.answer = answers[i];

			faqData.add(item);
		}

		// The adapter is set only when at least one pair was built; with empty arrays the list is
		// left with no adapter.
		if(faqData != null && faqData.size()>0)
		{
			initializeListView();
		}
	}

	private void initializeListView () 
	{
		// ArrayAdapter is handed faqData itself, so the rows shown are the items of that list.
		listAdapter = new FaqArrayAdapter(this, faqData);
		faqListView.setAdapter(listAdapter);
	}

	@Override
	public void onStart() 
	{
		// Tracking starts each time the activity becomes visible and sends one screen view; onStop
		// ends the session started here.
		super.onStart();
		EasyTracker.getInstance().activityStart(this); 
		mGaTracker.sendView("/FAQ-Activity");
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this); 
	}

	/**
	 * Holds a row's two text views as the row's tag, so a recycled row skips findViewById.
	 */
	private static class FaqViewHolder
	{
		private TextView questions;
		private TextView answer;
		
		public FaqViewHolder(TextView question, TextView answer) 
		{
			this.questions = question;
			this.answer = answer;
		}
		
		public TextView getQuestionView() 
		{
			return questions;
		}
		
		public TextView getAwnserView() 
		{
			return answer;
		}
	}

	private static class FaqArrayAdapter extends ArrayAdapter<FaqModel> 
	{

		/** The inflater used to inflate the XML layout */
		private LayoutInflater inflater;

		public FaqArrayAdapter(Context context,List<FaqModel> faqList) 
		{
			// The rowTextView id only matters to ArrayAdapter's default getView, which getView
			// below replaces.
			super(context, R.layout.faq_row, R.id.rowTextView, faqList);
			inflater = LayoutInflater.from(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{

			FaqModel item = getItem(position);

			TextView questions;
			TextView answer;
			
			// A new row is inflated with no parent, its views are found once and stored as its
			// tag; a recycled row reads them back from that tag.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.faq_row, null);
				
				questions = (TextView) convertView.findViewById(R.id.question);
				answer = (TextView) convertView.findViewById(R.id.answer);
				
				convertView.setTag(new FaqViewHolder(questions, answer));
			} 
			else 
			{
				FaqViewHolder viewHolder = (FaqViewHolder) convertView.getTag();
				
				questions = viewHolder.getQuestionView();
				answer = viewHolder.getAwnserView();
			}

			// Both texts are set on every call, because a recycled row still shows the previous
			// item's text.
			questions.setText(item.questions);
			answer.setText(item.answer);
			
			return convertView;
		}
	}
}
