/*
 * Inflates the e-card detail layout and fills its text views from the EcardData rows saved at
 * login.
 */
package org.norveria.ecard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.sql.SQLException;

import org.norveria.database.ecard.EcardData;
import org.norveria.frame.R;
import org.norveria.util.DBManager;

/**
 * 一卡通账户信息: 登录时保存的卡片信息.
 */
public class EcardUserDetail extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ecard_user_detail, container, false);
        try {
            // Every row writes to the same views, so with several rows the last one wins. With no
            // rows the views keep their layout text.
            for (EcardData data : DBManager.getInstance().getEcardHelper().getDao(EcardData.class)) {
                ((TextView) rootView.findViewById(R.id.ecard_user_name)).setText(data.userName);
                ((TextView) rootView.findViewById(R.id.ecard_user_id)).setText(data.userId);
                ((TextView) rootView.findViewById(R.id.ecard_section_name)).setText(data.sectionName);
                ((TextView) rootView.findViewById(R.id.ecard_card_state)).setText(data.cardState);
                ((TextView) rootView.findViewById(R.id.ecard_card_type)).setText(data.cardType);
                ((TextView) rootView.findViewById(R.id.ecard_residue)).setText(data.residue);
                ((TextView) rootView.findViewById(R.id.ecard_account_date)).setText(data.accountDate);
                ((TextView) rootView.findViewById(R.id.ecard_expire_date)).setText(data.expireDate);
            }
        } catch (SQLException e) {
            // On a database error the view is still returned, possibly only partly filled.
            e.printStackTrace();
        }
        return rootView;
    }
}
