package com.example.abc.emoya;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.example.abc.emoya.Adapter.location_gridview_adapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Location screen. The location names are kept as one JSON list under "TAG" in "MyPrefs" and
 * shown in a grid; tapping a name opens MainActivity for that location.
 */
public class Add_location extends AppCompatActivity {

    // MainActivity reads these: the names, and the name and index of the location it shows.
    public static ArrayList<String> locations = new ArrayList<>();
    public static String loc_name;
    public static int loc_index;

    SharedPreferences sharedpreferences;
    EditText editText_location;
    Button add_location;
    GridView gridView;
    location_gridview_adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_location);

        editText_location = findViewById(R.id.editText_location);
        add_location = findViewById(R.id.add_location);
        gridView = findViewById(R.id.location_gridview);

        // MainActivity comes back here with CLEAR_TOP after a rename or delete, so each new
        // screen reads the list again.
        sharedpreferences = getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        String json = sharedpreferences.getString("TAG", null);
        locations = json == null ? new ArrayList<String>()
                : new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {});

        adapter = new location_gridview_adapter(this, locations, gridView);
        gridView.setAdapter(adapter);

        add_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText_location.getText().toString();
                if (name.length() == 0) {
                    editText_location.setError(getString(R.string.EnterLocation));
                } else {
                    locations.add(name);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("TAG", new Gson().toJson(locations));
                    editor.apply();
                    adapter.notifyDataSetChanged();
                    editText_location.setText("");
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loc_name = locations.get(position);
                loc_index = position;
                startActivity(new Intent(Add_location.this, MainActivity.class));
            }
        });
    }
}
