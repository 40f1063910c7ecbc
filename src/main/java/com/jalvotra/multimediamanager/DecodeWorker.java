/*
 * Background thread that takes image requests from a TaskSource, decodes each path through
 * BitmapCache, stores the bitmap on the request, reports it done, then calls its listeners. With
 * nothing queued it waits on the source's monitor.
 */
package com.jalvotra.multimediamanager;

import android.graphics.Bitmap;

final class DecodeWorker extends Thread
{
	private TaskSource source = null;
	private boolean stopped = false;

	DecodeWorker(TaskSource source)
	{
		this.source = source;
	}

	@Override
	public void run()
	{
		ImageRequest pending = null;
		while ( !stopped )
		{
			// get a task to do
			ImageRequest next = ( pending != null ) ? pending : source.takeNext();
			pending = null;
			if ( next != null )
			{
				Bitmap bitmap = BitmapCache.getInstance().getBitmap(next.getPath(), true);
				next.setBitmap(bitmap);
				source.onTaskDone(next);
				next.notifyListeners();
			}
			else
			{
				synchronized ( source )
				{
					try
					{
						// Checked again while holding the monitor, so a request queued just before
						// the wait, whose notify would otherwise be missed, is still picked up.
						pending = source.takeNext();
						if ( pending == null )
							source.wait();
					}
					catch ( InterruptedException e )
					{
						e.printStackTrace();
					}
				}
				
				if ( stopped )
					break;
			}
		}
	}

	public interface TaskSource
	{
		ImageRequest takeNext();
		void onTaskDone(ImageRequest task);
	}
}
