/*
 * Lists every service that has categories in the current language, each followed by those
 * categories, as one flat list. The list goes to FavoriteAdapter together with this fragment. It
 * is built once, in onViewCreated, from the local database.
 */
package com.garmeria.entekhab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.adapters.FavoriteAdapter;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.ServiceModel;

import java.util.ArrayList;
import java.util.List;

public class FavoriteManagerFragment extends Fragment {

    private RecyclerView favoriteList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favorite_manager,container,false);
        favoriteList = root.findViewById(R.id.favorite_list);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        favoriteList.setAdapter(new FavoriteAdapter(this, collectFavorites()));
        favoriteList.setLayoutManager(new LinearLayoutManager(getContext()));
        favoriteList.addItemDecoration(
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    private List collectFavorites() {
        List items = new ArrayList();
        //Services in ORDER_NO order, each followed by its categories in the current language
        for (ServiceModel service : BaseModel.newListAll(ServiceModel.class,"ORDER_NO")) {
            List categories = BaseModel.find(CategoryModel.class, "SERVICEID = ? AND LANG=?", String.valueOf(service.getRid()), Language.code);
            // Services with no matching category are left out. Example: service A with two
            // categories, B with none and C with one give [A, a1, a2, C, c1].
            if (categories.size() != 0) {
                items.add(service);
                items.addAll(categories);

            }
        }
        return items;
    }
}
