/*
 * Entry screen that reads the frames node once from Firebase Realtime Database, ordered by key,
 * and keeps the last child as newestFrame. Both buttons share onClick, which waits until that read
 * has produced a frame. It then starts the dual or the single editor with the frame's url and dir
 * as extras.
 */
package com.eldevan.photoframe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dual.familyphotoframes.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import utils.PhotoPickerManager;

/**
 * The launcher: opens the dual or the single frame editor on the newest frame of the frames node.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Null until onDataChange delivers at least one child; an empty node leaves it null, so the
     * buttons keep showing the loading toast.
     */
    private ModelFrame newestFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Button dualButton = findViewById(R.id.btnDualFrame);
        Button singleButton = findViewById(R.id.btnSingleFrame);
        dualButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);
        // A single-value listener, so the read runs once and ignores later changes.
        FirebaseDatabase.getInstance().getReference().child(PhotoPickerManager.framesNode).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Children come in key order, so the last one is the newest frame.
                for (DataSnapshot child : snapshot.getChildren()) {
                    // Overwritten on each pass and filled from ModelFrame's field names.
                    newestFrame = child.getValue(ModelFrame.class);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A failure is only shown; newestFrame stays null, so every click still gets the
                // loading toast.
                Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (newestFrame == null) {
            Toast.makeText(this, "Frames are loading", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any id other than the dual button opens the single editor.
        Class<?> editor = view.getId() == R.id.btnDualFrame ? EditDualFrameActivity.class : EditSingleFrameActivity.class;
        Intent intent = new Intent(this, editor);
        // Both editors read these extras, and the single editor requires "Drawable".
        intent.putExtra("Drawable", newestFrame.getUrl());
        intent.putExtra("dir", newestFrame.getDir());
        startActivity(intent);
    }
}
