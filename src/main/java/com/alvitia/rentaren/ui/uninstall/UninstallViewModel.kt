/*
 * Gives the uninstall screen the list of uninstallations by passing on the repository's LiveData
 * of a resource-wrapped asset list, with no logic of its own.
 */
package com.alvitia.rentaren.ui.uninstall

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.alvitia.rentaren.repository.UninstallRepository
import com.alvitia.rentaren.vo.assets.AssetsListResponse
import com.rentaren.wdnetwork.vo.Resource
import javax.inject.Inject

class UninstallViewModel @Inject constructor(val uninstallRepository : UninstallRepository) : ViewModel() {

  fun getUninstallations(): LiveData<Resource<AssetsListResponse>> = uninstallRepository.list()

}
