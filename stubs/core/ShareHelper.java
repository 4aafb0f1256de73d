// Stand-in for the share_plus plugin's Share, which opens Android's share sheet: the call's text
// (and optional subject and title) go into an ACTION_SEND intent, started through a chooser.
package core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public final class ShareHelper {
	private final Context context;

	public ShareHelper(Context context) {
		this.context = context;
	}

	public void share(Map<?, ?> arguments) {
		String text = (String) arguments.get("text");
		String subject = (String) arguments.get("subject");
		String title = (String) arguments.get("title");
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (subject != null) send.putExtra(Intent.EXTRA_SUBJECT, subject);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
