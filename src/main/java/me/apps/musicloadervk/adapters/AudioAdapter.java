/*
 * Feeds a list of Audio items into a list view and starts playback when a row is tapped. Each row
 * shows the artist, the duration-prefixed title and a letter cover, plus a highlight for
 * selectedAudio and a save icon for the single audio id held in saveIconAudioId. getView binds
 * MusicService lazily; a tap hands a Playlist of the whole current list and the tapped audio to
 * the service, or parks it in pendingPlaylist until onServiceConnected replays it. The options
 * icon picks one of three menus by source, and their actions may remove the item from audios and
 * redraw. The holder field is shared: getView assigns it before highlightSelected and
 * loadCoverImage paint into it.
 */
package me.apps.musicloadervk.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.f;

import java.util.ArrayList;
import java.util.List;

import me.apps.musicloadervk.R;
import me.apps.musicloadervk.helpers.AudioController;
import me.apps.musicloadervk.helpers.AudioDatabase;
import me.apps.musicloadervk.helpers.FileHelper;
import me.apps.musicloadervk.model.Audio;
import me.apps.musicloadervk.queue.Playlist;
import me.apps.musicloadervk.services.MusicService;

public class AudioAdapter extends BaseAdapter {
    Context context;
    /**
     * Id of the one audio whose row shows the save icon; a long press sets it and updateSaveIcon
     * compares every row against it.
     */
    long saveIconAudioId;
    /**
     * The highlighted audio, set on each accepted tap; onServiceConnected also plays it when
     * replaying a pending playlist, which works because a tap sets it together with
     * pendingPlaylist.
     */
    Audio selectedAudio;

    /**
     * Chooses the options menu: MyAudios opens the my-audio menu, Saved opens the track menu, and
     * the other five values open the publish menu.
     */
    public enum AudioSource {
        MyAudios,
        Popular,
        Recommended,
        Saved,
        Friends,
        Search,
        Genre
    }

    private MusicService musicService;
    /**
     * The list of a tap that came before the service connected. It plays once the service does.
     */
    private Playlist pendingPlaylist;

    /**
     * Row data. It is the caller's list from setAudios, not a copy, so the menu removals below
     * also change the caller's list.
     */
    List<Audio> audios = new ArrayList<>();
    boolean loading = false;
    /**
     * Holder of the row getView is binding right now; highlightSelected and loadCoverImage read
     * this field, so they only paint the right row when called after getView assigns it.
     */
    ViewHolder holder;

    /**
     * Read only when the options icon is tapped; it stays null until a caller assigns it.
     */
    public AudioSource source = null;

    @Override
    public Object getItem(int position) {
        return getAudio(position);
    }

    public AudioAdapter(Context context) {
        this.context = context;
    }

    private boolean bound = false;

    /**
     * getView calls this for every row, so the flag keeps it to one bind. The flag turns true at
     * once, but musicService stays null until onServiceConnected runs, so a tap before then waits
     * in pendingPlaylist.
     */
    public void bindMusicService() {
        if (!bound) {
            Intent serviceIntent = new Intent(context, MusicService.class);
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    /**
     * Releases the service only if it has connected, unbinds, and clears bound so a later getView
     * can bind again. pendingPlaylist is left as it is.
     */
    public void unbindMusicService() {
        if (bound) {
            if (musicService != null) {
                musicService.release();
            }
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * On connect it keeps the service from the binder and replays a tap that came before the
     * connection. It sets the pending playlist and plays selectedAudio, then clears
     * pendingPlaylist so the same tap is not replayed on a reconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            MusicService.MusicBinder musicBinder = (MusicService.MusicBinder) binder;
            musicService = musicBinder.getService();
            if (pendingPlaylist != null) {
                musicService.setPlaylist(pendingPlaylist);
                musicService.play(selectedAudio);
                pendingPlaylist = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the field null again, later taps go back to waiting in pendingPlaylist until
            // the next connect.
            musicService = null;
        }
    };

    /**
     * Swaps the list reference without calling notifyDataSetChanged, so the caller must trigger
     * the redraw.
     */
    public void setAudios(List<Audio> audios) {
        this.audios = audios;
    }

    public void setSelectedAudio(Audio audio) {
        this.selectedAudio = audio;
    }

    @Override
    public int getCount() {
        return audios.size();
    }

    public Audio getAudio(int i) {
        return audios.get(i);
    }

    /**
     * Row ids are audio ids, so two entries with the same audio id also share a row id.
     */
    @Override
    public long getItemId(int i) {
        return audios.get(i).getAudioId();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewgroup) {

        final Audio audio = audios.get(i);

        // Fetched here so the long-press listener can buzz for 50 ms.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // A new row is inflated once and its ViewHolder is stored as the tag; a recycled row
        // reuses that tag and skips the view lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.audio, viewgroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        highlightSelected(audio);
        updateSaveIcon(holder, audio);

        // Called for every row, but the bound flag turns all calls after the first into no-ops.
        bindMusicService();

        holder.artist.setText(audio.getArtist());
        holder.title.setText(FileHelper.formatDuration((int) audio.getDuration()) + " | " + audio.getTitle());
        loadCoverImage(audio);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(audio.getUrl().contains("http://") || audio.getUrl().contains("https://")) && !FileHelper.fileExists(audio)) {
                    new cn.pedant.SweetAlert.d_2(context, 1)
                            .a(context.getString(R.string.oops))
                            .b(context.getString(R.string.file_not_found_you_moved_or_deleted_it))
                            .show();
                } else {
                    setSelectedAudio(audio);
                    // The service gets the whole current list plus the tapped audio, then the
                    // redraw moves the highlight. Before the service connects, the list waits.
                    if (musicService == null) {
                        pendingPlaylist = new Playlist(audios, audio);
                    } else {
                        musicService.setPlaylist(new Playlist(audios, audio));
                        musicService.play(audio);
                    }
                    // The redraw runs highlightSelected on every visible row, which moves the
                    // highlight to the new selectedAudio.
                    notifyDataSetChanged();
                }
            }
        });

        // a long press on a remote track reveals its save button
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only remote URLs react. Setting saveIconAudioId and redrawing hides the save
                // icon on whichever row showed it before.
                if (audio.getUrl().contains("http://") || audio.getUrl().contains("https://")) {
                    v.vibrate(50);
                    saveIconAudioId = audio.getAudioId();
                    notifyDataSetChanged();
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        if (audio.getUrl().contains("http://") && audio.getUrl().contains("https://")) {
            holder.optionsIcon.setVisibility(View.GONE);
        } else {
            holder.optionsIcon.setVisibility(View.VISIBLE);
        }

        holder.optionsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (source) {
                    case MyAudios:
                        showMyAudioOptions(context, audio);
                        break;
                    case Popular:
                        showPublishOptions(context, audio);
                        break;
                    case Recommended:
                        showPublishOptions(context, audio);
                        break;
                    case Saved:
                        showTrackOptions(context, audio);
                        break;
                    case Friends:
                        showPublishOptions(context, audio);
                        break;
                    case Search:
                        showPublishOptions(context, audio);
                        break;
                    case Genre:
                        showPublishOptions(context, audio);
                        break;
                    default:
                        break;
                }
            }
        });

        holder.saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without storage permission it only requests it and returns, so the user has to
                // tap save again once it is granted.
                if (!FileHelper.hasStoragePermission(context)) {
                    FileHelper.requestStoragePermission(context);
                    return;
                }

                new AudioController().downloadAudio(context, audio);
            }
        });

        return view;
    }

    /**
     * Compares rows with equals, so equal Audio objects are all highlighted. With no selection,
     * every row is painted transparent.
     */
    public void highlightSelected(Audio audio) {
        if (selectedAudio != null) {
            if (audio.equals(selectedAudio)) {
                holder.layout.setBackgroundResource(R.color.selectedAudio);
            } else {
                holder.layout.setBackgroundResource(R.color.transparent);
            }
        } else {
            holder.layout.setBackgroundResource(R.color.transparent);
        }
    }

    private void updateSaveIcon(ViewHolder holder, Audio audio) {
        if (audio.getAudioId() == saveIconAudioId) {
            holder.saveIcon.setVisibility(View.VISIBLE);
        } else {
            holder.saveIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Menu choices are matched by the item text, so changing a label string means changing its
     * comparison as well. Both choices delete the database entry and drop the item from audios.
     * Only the first shows a confirmation; the second also deletes the file through FileHelper.
     */
    private void showTrackOptions(final Context context, final Audio audio) {
        String[] options = {"Удалить из списка", "Удалить из списка с файлом"};

        new f.a_2(context)
                .a(context.getString(R.string.options))
                .a(options)
                .a(new f.e() {
                    @Override
                    public void a(f dialog, View itemView, int which, CharSequence text) {
                        if (text.toString().equals("Удалить из списка")) {
                            new AudioDatabase(context).deleteAudio(audio, context);
                            audios.remove(audio);

                            new cn.pedant.SweetAlert.d_2(context, 2)
                                    .a(context.getString(R.string.good_job))
                                    .b("Аудиозапись " + audio.getArtist() + " - " + audio.getTitle() + " удалена из списка!")
                                    .show();

                            notifyDataSetChanged();
                        } else if (text.toString().equals("Удалить из списка с файлом")) {
                            new AudioDatabase(context).deleteAudio(audio, context);
                            FileHelper.deleteFile(context, audio);
                            audios.remove(audio);
                            notifyDataSetChanged();
                        }
                    }
                })
                .d("Закрыть")
                .c();
    }

    /**
     * The single choice removes the audio through AudioController, then drops it from audios and
     * redraws right away.
     */
    private void showMyAudioOptions(final Context context, final Audio audio) {
        String[] options = {"Удалить из моих аудиозаписей"};

        new f.a_2(context)
                .a("Опции")
                .a(options)
                .a(new f.e() {
                    @Override
                    public void a(f dialog, View itemView, int which, CharSequence text) {
                        if (text.toString().equals("Удалить из моих аудиозаписей")) {
                            new AudioController().removeAudio(context, audio);
                            audios.remove(audio);
                            notifyDataSetChanged();
                        }
                    }
                })
                .d("Закрыть")
                .c();
    }

    /**
     * Neither choice changes audios; each one passes the audio to an AudioController method.
     */
    private void showPublishOptions(final Context context, final Audio audio) {
        String[] options = {"Добавить в мои аудиозаписи", "Опубликовать на стене"};

        new f.a_2(context)
                .a("Опции")
                .a(options)
                .a(new f.e() {
                    @Override
                    public void a(f dialog, View itemView, int which, CharSequence text) {
                        if (text.toString().equals("Добавить в мои аудиозаписи")) {
                            new AudioController().addAudio(context, audio);
                        } else if (text.toString().equals("Опубликовать на стене")) {
                            new AudioController().showPublishDialog(context, audio);
                        }
                    }
                })
                .d("Закрыть")
                .c();
    }

    /**
     * The color comes from the audio id, so a track gets the same color on every redraw while the
     * same color instance is used.
     */
    private void loadCoverImage(Audio track) {
        com.a.a.a.a_2 colorGenerator = com.a.a.a.a_2.b;
        colorGenerator.a();
        int color = colorGenerator.a(track.getAudioId());

        // reading the first letter of the artist for the letter drawable
        char firstChar = track.getArtist().charAt(0);

        // the letter is drawn in the color picked for this audio id
        com.a.a.a_2 letterDrawable = com.a.a.a_2.a().a(String.valueOf(firstChar), color);
        // Writes into the shared holder field, not a passed-in holder.
        holder.coverImage.setImageDrawable(letterDrawable);
    }

    /**
     * Caches the six views of one row layout so getView can fill a recycled row without looking
     * them up again.
     */
    class ViewHolder {
        TextView artist;
        TextView title;

        ImageView saveIcon;
        ImageView optionsIcon;
        ImageView coverImage;

        RelativeLayout layout;

        public ViewHolder(View view) {
            artist = (TextView) view.findViewById(R.id.audio_artist);
            title = (TextView) view.findViewById(R.id.audio_title);

            saveIcon = (ImageView) view.findViewById(R.id.audio_save);
            coverImage = (ImageView) view.findViewById(R.id.track_img);
            optionsIcon = (ImageView) view.findViewById(R.id.audio_options);

            layout = (RelativeLayout) view.findViewById(R.id.audio_layout);
        }
    }
}
