package de.belrafen.bimmercode.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The video-in-motion unlock of the head unit, offered after coding.
 */
public class VimUnlockActivity extends AppCompatActivity {
}
