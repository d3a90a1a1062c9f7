/*
 * Posts a task to the first AlbumView's handler so the album adapter is told its data changed on
 * that handler's thread.
 */
package com.melneto.ion.album;

public class NotifyAlbumView implements Runnable {

	@Override
	public void run() {

		AlbumView.contextList.get(0).hand.post(new Runnable() {

			@Override
			public void run() {

				System.out.println("heh1111");
				AlbumView.contextList.get(0).albumViewAdapter
						.notifyDataSetChanged();
			}
		});
	}
}
