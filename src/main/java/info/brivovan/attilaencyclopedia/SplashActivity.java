/*
 * Shows a splash layout while a background task runs the application's getDb call, then opens
 * FactionsActivity and closes itself.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

public class SplashActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	}
	@Override
	protected void onStart(){
		super.onStart();
		// A new task starts on every onStart; only one whose splash is still live opens
		// FactionsActivity, and the splash then finishes.
		SQLTask sqlTask = new SQLTask(this);
		sqlTask.execute();
	}
	private class SQLTask extends AsyncTask<Void, Void, Void> {
		/**
		 * This is the splash activity itself; it supplies the application context and is the
		 * context for the next activity's intent.
		 */
		private Context mContext;
		public SQLTask(Context context) {
			mContext = context;
		}
		@Override
		protected Void doInBackground(Void... params) {
			EncyclopediaApplication app = (EncyclopediaApplication) mContext.getApplicationContext();
			// The returned value is ignored; the call is made only so its work runs off the UI
			// thread.
			app.getDb();
			return null;
		}
		@Override
		protected void onPostExecute(Void v) {
			if (isFinishing() || isDestroyed()) return;
			Intent i = new Intent(mContext, FactionsActivity.class);
			startActivity(i);
			finish();
		}
	}
}
