/*
 * Builds a new user-defined video group or edits a saved one, from a JSON video list and flags
 * passed in the fragment arguments. onViewCreated loads the saved groups into vg and then calls
 * initViews. initViews wires the listeners, and loadData picks new or edit mode; in edit mode it
 * moves the chosen group out of vg into videoGroup. loadChecks builds a 0/1 flag per video, and
 * loadListView attaches the checkable list 200 ms later. Ticking rows changes videoGroup, updateUI
 * enables saving only when a name and at least one video exist, and saving appends videoGroup to
 * vg and persists the whole list.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.Video;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref.VideogroupSharedPreferenceRepository;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Un fragmento para cargar, mostrar y editar los grupos de
 * videos definidos por el usuario.
 */
public class VideoGroupManagerFragment extends Fragment {

    private static final String TAG = VideoGroupManagerFragment.class.getSimpleName();
    /**
     * Key for group id
     */
    public final static String KEY_VIDEOGROUP = "com.renvatro.android.myalomra.videoGroup";

    /**
     * Boolean argument: true builds a new group; false or absent means edit an existing group at
     * KEY_VG_POSITION.
     */
    public final static String KEY_NEW_GROUP = "com.renvatro.android.myalomra.newGroup";
    /**
     * Index into the saved group list for edit mode; when it is missing or negative, loadData
     * falls back to new-group mode.
     */
    public final static String KEY_VG_POSITION = "com.renvatro.android.myalomra.videoGroupPosition";

    /**
     * Videos parsed from the arguments; row i of the adapter and checks.get(i) both refer to
     * lista.get(i).
     */
    private List<Video> lista = new ArrayList<>();
    /**
     * One entry per lista item, 1 when that video is in videoGroup and 0 otherwise; the check
     * listener updates it in place.
     */
    private List<Integer> checks;
    private boolean newgroup; // is the groupfragment used to create a new group or to edit an existing one?
    /**
     * Set to 1, 2 or 3 by the column buttons; a new group starts at 1, and an edited group takes
     * its saved view type.
     */
    private int grouptype;  // grid type
    private String groupName;   //group name
    /**
     * Stays -1 for a new group; in edit mode it holds the position read from the arguments.
     */
    private int vgPos = -1; //position at the VideoGroup list

    //view
    private RecyclerView listVideos;
    private TextInputEditText tietGroupName;
    private Button btnNewGroup;
    private Button btnCancel;
    private SwipeRefreshLayout swipeContainer;
    private ImageButton ib1Col, ib2Col, ib3Col;

    //list
    private RecyclerView.LayoutManager layoutManager;

    //auxiliares
    private ArrayList<VideoGroup> vg;
    /**
     * Group being built; starts empty and, in edit mode, is replaced by a copy of the saved group
     * taken out of vg.
     */
    private VideoGroup videoGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        return inflater.inflate(R.layout.fragment_videogroup_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //load the videogroupcontainer
        vg = VideogroupSharedPreferenceRepository.getVideoGroups();
        // vg must be loaded before initViews, because initViews runs loadData, which reads and
        // removes entries from vg when editing.
        initViews(view);
    }

    //region UI
    private void initViews(View v) {
        listVideos = v.findViewById(R.id.listVideos);
        tietGroupName = v.findViewById(R.id.tietGroupName);
        btnNewGroup = v.findViewById(R.id.btnNewGroup);
        btnCancel = v.findViewById(R.id.btnCancel);

        swipeContainer = v.findViewById(R.id.swipeContainer);

        ib1Col = v.findViewById(R.id.ib1Col);
        ib2Col = v.findViewById(R.id.ib2Col);
        ib3Col = v.findViewById(R.id.ib3Col);

        listVideos.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        listVideos.setLayoutManager(layoutManager);

        // Created before loadData so that loadChecks and updateUI always have a group to read;
        // edit mode replaces it.
        videoGroup = new VideoGroup();

        // Each column button stores its column count in grouptype and refreshes the highlight;
        // updateUI then copies the type into videoGroup.
        ib1Col.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grouptype = 1;
                setViewType();
            }
        });

        ib2Col.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grouptype = 2;
                setViewType();
            }
        });


        ib3Col.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grouptype = 3;
                setViewType();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only after updateUI has copied the name and type into
                // videoGroup, so the saved group always carries both; when editing, the old copy
                // was already removed from vg, so appending does not duplicate it.
                updateVideoGroups();
                //save current group if we are creating a new group
                // or updating current group is we are editing a current group
                //navigate back
                finish();
            }
        });


        tietGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Every edit of the name field updates groupName, and the posted updateUI
                // re-checks whether saving is allowed.
                groupName = s.toString();
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI();
                        }
                    });
            }
        });

        // Must be non-null before loadData, because loadData calls setViewType, which calls
        // updateUI, and updateUI calls groupName.isEmpty().
        groupName = "";
        // loadData fills lista from the arguments; when no video list was passed lista stays
        // empty, and loadChecks below finds nothing to mark.
        loadData();
        // Built after loadData so that it matches the final lista and, in edit mode, the loaded
        // group.
        checks = new ArrayList<>();
        loadChecks();
        // The adapter is attached 200 ms later, on the activity's UI thread, and only if the
        // fragment still has an activity.
        listVideos.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadListView();
            }
        }, 200);
    }

    /**
     * Resets all three buttons to gray and then highlights only the one matching grouptype, so a
     * value outside 1..3 leaves none highlighted. It ends with updateUI, so the chosen type
     * reaches videoGroup once a name and a video exist.
     */
    private void setViewType() {
        ib1Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grayRenvaTro));
        ib2Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grayRenvaTro));
        ib3Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grayRenvaTro));

        switch (grouptype) {
            case 1:
                ib1Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.barGray));
                break;
            case 2:
                ib2Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.barGray));
                break;
            case 3:
                ib3Col.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.barGray));
                break;
        }
        updateUI();
    }

    /**
     * checks to mark videos as selected
     */
    private void loadChecks() {
        // For each video, scans the group for the same uid, skipping members whose uid is -1. For
        // example, lista uids [5, 7, 9] and group uids [7, -1] give checks [0, 1, 0].
        boolean flag = false;

        for (Video v : lista) {
            flag = false;
            for (Video member : videoGroup.getGroup()) {
                if (member.getVideoUid() != -1) {
                    if (v.getVideoUid() == member.getVideoUid()) {
                        flag = true;
                        break;
                    }
                }
            }
            checks.add(flag ? 1 : 0);
        }
    }

    /**
     * loads the info passed along in the arguments bundle
     */
    private void loadData() {
        Bundle b;
        // Arguments are required; without them the fragment closes itself.
        if ((b = getArguments()) != null) {
            String strViews = b.getString("com.renvatro.android.myalomra.videolist", "");
            if (!strViews.isEmpty()) {
                loadList(strViews);
            }
            // getBoolean returns false when the key is absent, so a missing flag selects edit
            // mode, which then needs a valid position.
            newgroup = b.getBoolean(KEY_NEW_GROUP);

            if (!newgroup) {
                vgPos = b.getInt(KEY_VG_POSITION, -1);
                // On this fallback grouptype is not set here, so it keeps its current value, which
                // is 0 at start.
                if (vgPos < 0)
                    newgroup = true;
                else {
                    // A position at or beyond the size of vg leaves videoGroup as the empty new
                    // group, even though the button still reads save.
                    loadVideoGroup(vgPos);
                    grouptype = videoGroup.getViewType();

                    btnNewGroup.setText(getString(R.string.save));

                    groupName = videoGroup.getGroupName();
                    // setText fires the TextWatcher, which stores the name again and re-runs
                    // updateUI.
                    tietGroupName.setText(groupName);
                }
            } else {
                grouptype = 1; // new group
            }
            // Applies the button highlight for the chosen type and refreshes the save button
            // state.
            setViewType();

        } else {
            // With no arguments the screen closes; lista stays empty for loadChecks, which runs
            // right after this.
            finish();
        }
    }

    /**
     * The adapter gets lista and checks, and its listener edits the same checks list, videoGroup
     * and button state before calling notifyDataSetChanged.
     */
    private void loadListView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final VideoGroupManagerAdapter vga = new VideoGroupManagerAdapter(getActivity(), lista, checks);
                    vga.setVideoManagerListener(new VideoManagerInterface() {
                        @Override
                        public void onCheckedChange(int index, boolean checked) {
                            // Looks up the ticked video's position inside videoGroup by uid; a
                            // negative value means it is not a member.
                            int pos = videoGroup.getVideoIndexById(lista.get(index).getVideoUid());
                            //determine if we need to add or remove the video from our list
                            // pos < 0 means the item is not inserted on the group list
                            if (pos >= 0 && !checked) {
                                videoGroup.getGroup().remove(pos);
                                checks.set(index, 0);
                            } else if (pos < 0 && checked) {
                                //only add if group has less than 9 items
                                if (videoGroup.getGroup().size() < 9) {
                                    videoGroup.getGroup().add(lista.get(index));
                                    checks.set(index, 1);
                                }
                            }
                            vga.notifyDataSetChanged();
                            updateUI();
                        }

                        @Override
                        public void onError(int index, int errorcode) {
                            Log.e(TAG, "Max cams reached");
                            checks.set(index, 0);
                            vga.notifyDataSetChanged();
                            Toast.makeText(getContext(), R.string.my_cams_txt_hint_add, Toast.LENGTH_SHORT).show();
                        }
                    });
                    listVideos.setAdapter(vga);
                    listVideos.setVisibility(View.VISIBLE);

                }
            });
        }
    }
    //endregion

    /**
     * Loads the Json String with the list of videos
     */
    private void loadList(String json) {
        // Gson needs the TypeToken to keep the generic List<Video> element type; the parsed list
        // replaces lista.
        Type type = new TypeToken<List<Video>>() {
        }.getType();
        lista = new Gson().fromJson(json, type);
    }

    /**
     * Copies the name, the member list and the view type of the saved group into a fresh
     * VideoGroup, then removes the entry from vg. After saving, the edited group therefore sits at
     * the end of the list. Cancel does not persist vg, so the stored list keeps the group where it
     * was.
     */
    private void loadVideoGroup(int position) {
        if (vg != null) {
            if (position < vg.size()) {
                videoGroup = new VideoGroup();
                videoGroup.setGroupName(vg.get(position).getGroupName());
                videoGroup.setGroup(vg.get(position).getGroup());
                videoGroup.setViewType(vg.get(position).getViewType());

                //remove group before is edited and saved back to the list
                vg.remove(position);
            }
        }
    }

    /**
     * Hides the keyboard for the name field, then finishes the host activity 250 ms later.
     * getActivity is checked at each step because the fragment can detach during the delay.
     */
    private void finish() {
        InputMethodManager mgr;
        if (getActivity() != null) {
            mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(tietGroupName.getWindowToken(), 0);
        }

        if (getActivity() == null) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                });
            }
        }, 250);//delay 250ms
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Persists the whole in-memory list, including any removal made by loadVideoGroup, with the
     * current group appended last.
     */
    private void updateVideoGroups() {
        vg.add(videoGroup);

        VideogroupSharedPreferenceRepository.saveVideoGroups(vg);

    }

    /**
     * UI when the list or group name changes.
     */
    private void updateUI() {
        // Name and type are copied into videoGroup only on the enabled branch, so the save button
        // and the group contents change together.
        if (groupName.isEmpty() || videoGroup.getGroup().isEmpty()) {
            btnNewGroup.setEnabled(false);
        } else {
            videoGroup.setGroupName(groupName);
            videoGroup.setViewType(grouptype);
            btnNewGroup.setEnabled(true);
        }
    }
}
