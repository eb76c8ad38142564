/*
 * Binds recorded-call entries of an account to list rows, showing the date, the alarm with its
 * description, the duration and a coloured title bar. A click on a row reaches the
 * LlamadaGrabadaInterface given to the constructor through a per-holder listener that forwards the
 * adapter position. playRecord streams a recording URL on a background thread, keeping a single
 * MediaPlayer in a field that it stops before replacing.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.calls;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccLlamadaGrabada;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LlamadaGrabadaCuentaAdapter extends RecyclerView.Adapter<LlamadaGrabadaCuentaAdapter.LlamadaGrabadaViewHolder> {

    Context context;

    List<AwccLlamadaGrabada> list;
    protected LlamadaGrabadaInterface mInterface;
    /**
     * Day and month are printed without leading zeros and the hour on a 12-hour clock followed by
     * an AM/PM marker; Locale.US keeps that marker in English.
     */
    SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy h:mm:ss a", Locale.US);

    private MediaPlayer player;
    private int currentPlaying = -1;

    public static class LlamadaGrabadaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView labelDateTime;
        TextView labelName;
        TextView labelDuration;
        RelativeLayout layoutTitle;

        LlamadaGrabadaInterface mInterface;

        /**
         * The whole row view is the click target, not only its labels.
         */
        public LlamadaGrabadaViewHolder(View v, LlamadaGrabadaInterface afInterface) {
            super(v);

            labelDateTime = v.findViewById(R.id.labelDateTime);
            labelName = v.findViewById(R.id.labelName);
            labelDuration = v.findViewById(R.id.labelDuration);
            layoutTitle = v.findViewById(R.id.layoutTitle);

            mInterface = afInterface;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mInterface != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                // being removed, and that value is passed on unchanged.
                mInterface.requestAudioPlay(getAdapterPosition());
            }
        }

    }

    public LlamadaGrabadaCuentaAdapter(Context context, List<AwccLlamadaGrabada> localList, LlamadaGrabadaInterface afInterface) {
        this.list = localList;
        this.context = context;
        this.mInterface = afInterface;
    }

    public int getCount() {
        return list.size();
    }

    public AwccLlamadaGrabada getItem(int position) {
        return list.get(position);
    }

    @Override
    public LlamadaGrabadaCuentaAdapter.LlamadaGrabadaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_llamada_grabada_cuenta, parent, false);

        // The forwarding listener reads the adapter's mInterface at click time, so a null
        // mInterface just swallows the click.
        LlamadaGrabadaViewHolder viewHolder = new LlamadaGrabadaViewHolder(v, new LlamadaGrabadaInterface() {
            @Override
            public void requestAudioPlay(int position) {

                if (mInterface != null) {
                    mInterface.requestAudioPlay(position);
                }

            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final LlamadaGrabadaCuentaAdapter.LlamadaGrabadaViewHolder holder, final int position) {
        final AwccLlamadaGrabada recording = list.get(position);

        holder.labelDuration.setText(context.getString(R.string.duration, (recording.getDuracion())));

        // With a null date the label is left unchanged rather than cleared.
        if (recording.getFecha() != null) {
            holder.labelDateTime.setText(format.format(recording.getFecha()));
        }

        holder.labelName.setText(String.format("%s %s", recording.getAlarma(), recording.getDescripcion()));
        // Converting to hex and parsing back returns the same value, and subtracting 16777216
        // (0x1000000) adds a full alpha byte modulo 2^32. For example, 0x336699 becomes
        // 0xFF336699, an opaque colour. The stored value is expected to be a 24-bit RGB value.
        holder.layoutTitle.setBackgroundColor(Integer.parseInt(Integer.toHexString(recording.getBackgroundColor()), 16) - 16777216);
    }


    private void playRecord(final String url) {
        // Stops the current player before a new one replaces the field, so two recordings never
        // play at once through this adapter.
        if (player != null) {
            player.stop();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // MediaPlayer.create prepares synchronously, which is why it runs off the UI
                    // thread; it returns null on failure, and the following calls then throw into
                    // the generic catch.
                    player = MediaPlayer.create(context, Uri.parse(url));
                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                            Log.d("AUDIO", "ON ERROR");
                            return false;
                        }
                    });
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // Drops the reference once playback ends, so the next playRecord finds
                            // nothing to stop.
                            player = null;
                            System.gc();
                        }
                    });
                    player.setLooping(false);
                    player.setVolume(10, 10);
                    player.start();
                } catch (IllegalArgumentException | SecurityException | IllegalStateException e1) {

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    public int getItemCount() {
        // RecyclerView takes the row count from the backing list, which is shared with the caller.
        return list.size();
    }
}
