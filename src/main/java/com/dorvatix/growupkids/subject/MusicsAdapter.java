/*
 * Shows a list of music tracks and plays the one the user taps through the shared MusicPlayer. The
 * index check ties playback, the highlighted row and getCheckId together. Tapping a row or calling
 * initRandom sets it, and -1 means nothing is chosen.
 */
package com.dorvatix.growupkids.subject;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.growupkids.meta.MusicLists;
import com.client.growupkids.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicsAdapter extends
		RecyclerView.Adapter<MusicsAdapter.ViewHolder> implements
		MediaPlayer.OnPreparedListener {

	List<MusicLists.Music> musics = new ArrayList<>();
	private Context context;
	/**
	 * Index of the chosen track in musics, or -1 when none is chosen.
	 */
	private int check = -1;

	public MusicsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public MusicsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.item_subject_action_music, viewGroup, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(MusicsAdapter.ViewHolder viewHolder, int i) {
		MusicLists.Music music = musics.get(i);
		// Rows are numbered from 1: position 0 shows "1".
		viewHolder.index.setText(i + 1 + "");
		viewHolder.name.setText(music.name);
		// Only the row at check gets the highlighted background; every other row is reset, because
		// rows are reused.
		if (i == check) {
			viewHolder.bg.setImageResource(R.drawable.blue_bg1);
		} else {
			viewHolder.bg.setImageResource(R.drawable.blue_bg);
		}

	}

	private void play(String music) {
		MusicPlayer.getInstance().play(music);
	}

	@Override
	public int getItemCount() {
		return musics.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView bg;
		TextView index;
		TextView name;

		public ViewHolder(View v) {
			super(v);
			bg = (ImageView) v.findViewById(R.id.music_bg);
			index = (TextView) v.findViewById(R.id.music_index);
			name = (TextView) v.findViewById(R.id.music_name);
			bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// getPosition is read at tap time, so the track matches the row's current
					// place in the list.
					String uri = musics.get(getPosition()).musicurl;
					play(uri);
					check = getPosition();
					// Rebinding every row clears the old highlight and draws the new one.
					notifyItemRangeChanged(0, getItemCount());
				}
			});

		}
	}

	/**
	 * 添加所有的音乐
	 */
	public void addAll(List<MusicLists.Music> musics) {
		this.musics.addAll(musics);
		notifyItemRangeChanged(0, musics.size());
	}

	/**
	 * An id of -1 picks a random track; nextInt needs a positive bound, so musics must not be
	 * empty. Any other id counts from 1: id 3 selects index 2. Neither branch notifies the
	 * adapter, so the highlight appears on the next bind.
	 */
	public void initRandom(int id) {
		if (id == -1) {
			Random random = new Random();
			check = random.nextInt(musics.size());
			play(musics.get(check).musicurl);
		} else {
			check = id - 1;

			play(musics.get(check).musicurl);
		}
	}

	public String getCheckId() {
		// Gives null when no track is chosen.
		return check < 0 ? null : musics.get(check).id;
	}

	public int getCheck() {
		return check;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Starts playback as soon as a player this adapter listens to is ready.
		mediaPlayer.start();
	}

	public void release() {
		MusicPlayer.getInstance().release();
	}

	public void pause() {
		MusicPlayer.getInstance().pause();
	}

}
