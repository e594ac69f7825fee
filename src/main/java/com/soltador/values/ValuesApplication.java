/*
 * Publishes and clears a launcher shortcut that reopens the grid screen with the extra "shortcut"
 * set to "resume_alignment". addResumeShortcut builds the shortcut under the fixed id "resume",
 * then updates it if the dynamic list already holds that id and adds it otherwise.
 * removeResumeShortcut clears the dynamic list, and onSceneLoaded ignores the loaded scene.
 */
package com.soltador.values;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import com.soltador.common.application.TksaApplication;
import com.soltador.opengllib.spatial.Node;
import com.soltador.utilities.ImageHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Singleton helper class for this application
 *
 */
public class ValuesApplication extends TksaApplication
{
	@Override
	public void addResumeShortcut()
	{
		ShortcutManager shortcutManager = getSystemService( ShortcutManager.class );
		// The bitmap can be null, so the shortcut is then built without an icon.
		Bitmap bitmap = ImageHelper.readBitmap( ImageHelper.generateFullPath( this, "measurement_miniature" ) );
		Intent intent = new Intent( Intent.ACTION_VIEW );
		intent.setPackage( getPackageName() );
		// Setting both the package and the class name targets GridActivity directly, whatever
		// ACTION_VIEW alone would resolve to.
		intent.setClassName( getApplicationContext().getPackageName(), GridActivity.class.getCanonicalName() );
		intent.putExtra( "shortcut", "resume_alignment" );
		intent.addCategory( "android.shortcut.conversation" );
		ShortcutInfo.Builder builder = new ShortcutInfo.Builder( this, "resume" )
			.setShortLabel( getString( com.soltador.common.R.string.MenuResumeKey ) )
			.setLongLabel( getString( com.soltador.common.R.string.MenuResumeKey ) )
			.setDisabledMessage( getString( com.soltador.common.R.string.MenuDisabledResumeKey ) )
			.setIntent( intent );
		if ( bitmap != null )
		{
			builder.setIcon( Icon.createWithBitmap( bitmap ) );
		}

		ShortcutInfo shortcut = builder.build();

		List<ShortcutInfo> dynamicList = shortcutManager.getDynamicShortcuts();

		// Update the shortcut if it already exists, otherwise add it
		for ( int i = 0; i < dynamicList.size(); i++ )
		{
			// The ids are compared by string, so a match ends the method after the update and the
			// add below runs only when no "resume" entry exists.
			if ( dynamicList.get( i ).getId().equals( shortcut.getId() ) )
			{
				shortcutManager.updateShortcuts( Arrays.asList( shortcut ) );

				return;
			}
		}

		shortcutManager.addDynamicShortcuts( Arrays.asList( shortcut ) );
	}

	@Override
	protected void removeResumeShortcut()
	{
		ShortcutManager shortcutManager = getSystemService( ShortcutManager.class );
		// This clears every dynamic shortcut of the app, not only the one with id "resume".
		shortcutManager.removeAllDynamicShortcuts();
	}

	@Override
	protected void onSceneLoaded( Node model )
	{
	}
}
