/*
 * Shows a button that opens the prize list activity, passes the role code on to it and closes the
 * current activity. A text view in the same layout shows today's date as year.month.day. The role
 * code reaches the fragment through its arguments, set by newInstance.
 */
package com.bravilin.wifecoins.TaskList.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravilin.wifecoins.PrizeList.ListOfPrizesActivity;
import com.bravilin.wifecoins.R;

import java.util.Calendar;

public class FragmentGoToPrizes extends Fragment {

    /**
     * Keeping choice in the arguments Bundle lets it survive fragment recreation, and onCreateView
     * expects to find it there.
     */
    public static FragmentGoToPrizes newInstance(String choice) {
        FragmentGoToPrizes nFragmentGoToPrizes = new FragmentGoToPrizes();
        Bundle args = new Bundle();
        args.putString("choice", choice);
        nFragmentGoToPrizes.setArguments(args);
        return nFragmentGoToPrizes;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,Bundle savedInstanceState) {
        RelativeLayout fragmentRelativeLayout = (RelativeLayout) inflater.inflate(
                R.layout.fragment_info_next_prizelist,
                container, false);
        Bundle args = getArguments();
        final String choice = args.getString("choice");
        final Button buttonShowPrizeList = fragmentRelativeLayout.findViewById(R.id.button_show_prizelist);
        buttonShowPrizeList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    Intent intent = new Intent(getActivity(), ListOfPrizesActivity.class);
                    intent.putExtra("choice", choice);
                    startActivity(intent);
                // Finishing the host activity removes it from the back stack, so pressing back in
                // the prize list does not return here.
                getActivity().finish();
                }


        });
        TextView textViewQunatityOfCoins = fragmentRelativeLayout.findViewById(R.id.textview_qunatity_of_coins);
        // setTextSize(float) takes scaled pixels, so 20 here means 20sp.
        textViewQunatityOfCoins.setTextSize(20);
        // Чтобы получить текущую дату: 1 - взять текущее время
        Long now = System.currentTimeMillis();
        // The date parts come from a calendar in the device's default time zone and locale.
        Calendar c = Calendar.getInstance();
// 3 - получить компоненты даты
        int yy = c.get(Calendar.YEAR);//год
        int mm = c.get(Calendar.MONTH);//месяц
        int dd = c.get(Calendar.DAY_OF_MONTH);//день месяца
        // 4-обратиться к компоненту даты, [вывод в текст]
         textViewQunatityOfCoins.setText((yy)+"."+(mm+1)+"."+(dd));// месяц отсчитывается от 0 [поэтому прибавляет +1]

        return  fragmentRelativeLayout;
    }
 }
