/*
 * Runs the app's main screen: one ListView is filled through AudioAdapter, and a player panel
 * drives the bound MusicService and shows its state. The play, next and previous buttons call the
 * service directly once bindService has connected. The shuffle, repeat and seek controls post
 * Mode, Setting and Position on the default EventBus for the service to handle. NowPlaying and
 * Progress events come back on the main thread and update the title, play label, seek bar and
 * highlighted row. Every menu choice, genre pick or search ends in showList or a direct
 * AudioController call.
 */
package me.apps.musicloadervk;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.a.f;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.startapp.android.publish.StartAppAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.apps.musicloadervk.adapters.AudioAdapter;
import me.apps.musicloadervk.adapters.AudioAdapter.AudioSource;
import me.apps.musicloadervk.helpers.AdsHelper;
import me.apps.musicloadervk.helpers.AudioController;
import me.apps.musicloadervk.helpers.AudioDatabase;
import me.apps.musicloadervk.player.Mode;
import me.apps.musicloadervk.player.NowPlaying;
import me.apps.musicloadervk.player.Position;
import me.apps.musicloadervk.player.Progress;
import me.apps.musicloadervk.player.Setting;
import me.apps.musicloadervk.services.MusicService;

/**
 * The lists, the profile, the player panel and the banners. Each list load uses a fresh
 * AudioController, since a controller's loaders append to its list.
 */
public class MainActivity extends f {
    /**
     * Shared by the list view and every AudioController; its source field records which list the
     * rows came from.
     */
    AudioAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    StartAppAd startAppAd;
    TextView nowPlaying;
    Button playButton;
    SeekBar seekBar;
    /**
     * Null until onServiceConnected runs, since bindService connects asynchronously, and null
     * again after a disconnect; the player buttons check it for that reason.
     */
    MusicService musicService;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            musicService = ((MusicService.MusicBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            musicService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startAppAd = new StartAppAd(this);
        adapter = new AudioAdapter(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        ((ListView) findViewById(R.id.audio_list)).setAdapter(adapter);

        final EditText searchField = (EditText) findViewById(R.id.search_field);
        // Only the keyboard's search action starts a query; returning false for other actions
        // leaves them to the default handling.
        searchField.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            // Set before the load starts, so the adapter already reports Search while the results
            // arrive.
            adapter.source = AudioSource.Search;
            new AudioController(adapter, refreshLayout).searchAudio(searchField.getText().toString().trim());
            return true;
        });

        // The player views must be found before register below, because onNowPlaying and
        // onProgress write to those fields as soon as events arrive.
        bindPlayer();
        bindService(new Intent(this, MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        EventBus.getDefault().register(this);

        AdsHelper.loadBottomBanner(this);
        AdsHelper.loadPlayerBanner(this);
        AudioController profile = new AudioController();
        profile.loadProfilePhoto(this, (ImageView) findViewById(R.id.profile_photo));
        profile.loadProfileName((TextView) findViewById(R.id.profile_name));
        // The screen opens on the MyAudios list; like every showList call, this one also goes
        // through AdsHelper.loadInterstitial.
        showList(AudioSource.MyAudios, null);
    }

    private void bindPlayer() {
        nowPlaying = (TextView) findViewById(R.id.now_playing);
        playButton = (Button) findViewById(R.id.play_btn);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // Each button goes through musicService rather than the bus, so a tap before the
        // connection exists does nothing.
        playButton.setOnClickListener(v -> {
            if (musicService != null) {
                musicService.togglePause();
            }
        });
        findViewById(R.id.next_btn).setOnClickListener(v -> {
            if (musicService != null) {
                musicService.next();
            }
        });
        findViewById(R.id.prev_btn).setOnClickListener(v -> {
            if (musicService != null) {
                musicService.previous();
            }
        });
        ((ToggleButton) findViewById(R.id.shuffle_btn)).setOnCheckedChangeListener(
                (button, checked) -> EventBus.getDefault().post(new Mode(checked)));
        ((ToggleButton) findViewById(R.id.repeat_btn)).setOnCheckedChangeListener(
                (button, checked) -> EventBus.getDefault().post(new Setting(checked)));
        // Only drags by the user post a Position; the setProgress calls in onProgress report
        // fromUser as false, so the bar's own updates never seek the player back.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    EventBus.getDefault().post(new Position(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNowPlaying(NowPlaying event) {
        boolean playing = event.getAction() == NowPlaying.PlaybackAction.PLAY;
        nowPlaying.setText(event.getTrack().getArtist() + " - " + event.getTrack().getTitle());
        playButton.setText(playing ? R.string.pause : R.string.play);
        // The track's duration is in seconds and Progress values are in milliseconds, so the max
        // is scaled by 1000; for example, a 215-second track gives a max of 215000.
        seekBar.setMax((int) event.getTrack().getDuration() * 1000);
        // Marks the playing row; notifyDataSetChanged redraws the rows so the highlight moves.
        adapter.setSelectedAudio(event.getTrack());
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgress(Progress progress) {
        seekBar.setProgress(progress.getValue());
    }

    /**
     * Sets the adapter's source, then loads that list; genreId is only read for Genre.
     */
    void showList(AudioSource source, String genreId) {
        // Set before any loading, so the rows that arrive are already tagged with their source.
        adapter.source = source;
        // Every list switch, including re-picking the list already shown, passes through
        // AdsHelper.loadInterstitial with the one shared StartAppAd.
        AdsHelper.loadInterstitial(this, startAppAd);
        // A fresh controller for each load, as the class comment requires, so the new rows are not
        // appended to the previous list.
        AudioController controller = new AudioController(adapter, refreshLayout);
        switch (source) {
            case MyAudios:
                controller.loadCharts();
                break;
            case Popular:
                controller.loadPopular();
                break;
            case Recommended:
                controller.loadRecommendations();
                break;
            case Friends:
                controller.loadFriendsAudios();
                break;
            case Genre:
                controller.loadByGenre(genreId);
                break;
            case Saved:
                // Saved rows come from the local database at once, with no network call, so the
                // adapter is refreshed here by hand.
                adapter.setAudios(new AudioDatabase(this).getAllAudios());
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_my_audios) {
            showList(AudioSource.MyAudios, null);
        } else if (id == R.id.menu_popular) {
            showList(AudioSource.Popular, null);
        } else if (id == R.id.menu_recommended) {
            showList(AudioSource.Recommended, null);
        } else if (id == R.id.menu_friends) {
            showList(AudioSource.Friends, null);
        } else if (id == R.id.menu_saved) {
            showList(AudioSource.Saved, null);
        } else if (id == R.id.menu_genre) {
            // genre_names and genre_ids are read in parallel: the dialog index "which" selects
            // both the shown name and the id passed on, so the two arrays must keep the same order
            // and length.
            final String[] genreIds = getResources().getStringArray(R.array.genre_ids);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.genre)
                    .setItems(R.array.genre_names, (dialog, which) -> showList(AudioSource.Genre, genreIds[which]))
                    .show();
        } else if (id == R.id.menu_share_app) {
            // Share and join need no list, so they use a controller built without an adapter or
            // refresh layout.
            new AudioController().shareAppToWall(this);
        } else if (id == R.id.menu_join_groups) {
            new AudioController().joinGroup(this);
        } else {
            // Unknown items fall through to the superclass; every handled item returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps late NowPlaying or Progress events off an activity whose views
        // are going away; unbindService then releases the binding made in onCreate.
        EventBus.getDefault().unregister(this);
        adapter.unbindMusicService();
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
