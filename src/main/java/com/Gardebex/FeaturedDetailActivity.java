/*
 * Shows one article passed in through intent extras by FeaturedActivity: title, author, image
 * name, modification time and text. Each of these extras that is null or empty hides its view
 * instead of leaving it blank. The image is loaded from the full image path, and the modification
 * time, given in seconds, is shown as a local date string.
 */
package com.Gardebex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.Gardebex.requests.ServerUrls;
import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FeaturedDetailActivity extends Activity{
private TextView txtTitle,txtAuthor,txtDescription,txtCancel,txtModified;
private ImageView imgArticle;

private String title,author,desc,image,country,modified;
private AQuery aQuery;

protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.featured_detail);
	
	aQuery = new AQuery(this);
	
	txtCancel = (TextView) findViewById(R.id.txtCancel);
	txtCancel.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	});
	
	txtTitle = (TextView) findViewById(R.id.txtTitle);
	txtAuthor = (TextView) findViewById(R.id.txtAuthor);
	txtModified = (TextView) findViewById(R.id.txtUpdatedOn);
	txtDescription = (TextView) findViewById(R.id.txtDescription);
	imgArticle  = (ImageView) findViewById(R.id.imgArticle);
	
	title = getIntent().getStringExtra("title");
	country = getIntent().getStringExtra("country");
	author = getIntent().getStringExtra("author");
	image = getIntent().getStringExtra("image");
	desc = getIntent().getStringExtra("desc");
	modified = getIntent().getStringExtra("modified");
	
	if(title!=null && title.length()>0)
	{
		txtTitle.setText(title);
	}
	else
	{
		txtTitle.setVisibility(View.GONE);
	}
	if(author!=null && author.length()>0)
	{
		txtAuthor.setText(author);	
	}
	else
	{
		txtAuthor.setVisibility(View.GONE);	
	}
	if(image!=null && image.length()>0)
	{
		// Uses IMAGEPATH, while the list uses THUMBPATH for the same image name.
		aQuery.id(imgArticle).image(ServerUrls.IMAGEPATH
				+ image, true, true);	
	}
	else
	{
		imgArticle.setVisibility(View.GONE);
	}
	if(modified!=null && modified.length()>0)
	{
		// The extra holds seconds, so it is multiplied by 1000, for example "90" becomes 90000 ms;
		// a non-numeric value makes Long.parseLong throw NumberFormatException.
		String updatedOnDate=convertMilliToDate(Long.parseLong(modified)*1000);
		txtModified.setText("Updated On :"+updatedOnDate);	
	}
	else
	{
		txtModified.setVisibility(View.GONE);	
	}
	if(desc!=null && desc.length()>0)
	{
		// The same anchor stripping as the list rows, so the text matches what the list showed.
		String description = desc
				.replaceAll("<a href=", "").replaceAll("> </a>", "")
				.replaceAll("></a>", "");
	txtDescription.setText(description.trim());	
	}
	else
	{
		txtDescription.setVisibility(View.GONE);	
	}
}

/**
	 * Convert time in milliseconds to date format "dd-MM-yyyy hh:mm aa"
	 * 
	 * @param timeInMilliSeconds
	 *            : time in MilliSeconds
	 * @return date string
	 */
	private String convertMilliToDate(long timeInMilliSeconds) {

		// hh gives a 12-hour hour and aa adds the AM/PM marker. The result uses the default time
		// zone and locale.
		String dateFormat = "dd-MM-yyyy hh:mm aa";

		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMilliSeconds);
		return formatter.format(calendar.getTime());
	}
}
