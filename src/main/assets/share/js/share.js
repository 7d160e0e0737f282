// Page of the phone's web servers. The PC-share server answers /check; the browser-share server
// answers /cmd/listfolder and serves files under /static.
(function () {
  var $ = function (id) { return document.getElementById(id); };

  function add(list, text, href, cls) {
    var li = document.createElement('li');
    if (href) {
      var a = document.createElement('a');
      a.href = href;
      a.textContent = text;
      li.appendChild(a);
    } else {
      li.textContent = text;
    }
    if (cls) li.className = cls;
    $(list).appendChild(li);
    return li;
  }

  function pcMode(info) {
    $('title').textContent = info.phone_model || 'Phone';
    $('status').textContent = 'Connected (Android ' + info.android_version + ')';
    $('pc').hidden = false;

    $('upload').onclick = function () {
      Array.prototype.forEach.call($('files').files, function (file) {
        var li = add('uploads', file.name + ' …');
        fetch('/files', {
          method: 'POST',
          headers: { 'x-file-path': encodeURIComponent(file.webkitRelativePath || file.name),
                     'x-file-type': file.type || '' },
          body: file
        }).then(function (r) {
          li.textContent = file.name + (r.ok ? ' sent' : ' failed');
          li.className = r.ok ? 'done' : 'failed';
        }, function () { li.textContent = file.name + ' failed'; li.className = 'failed'; });
      });
    };

    $('sendText').onclick = function () {
      var text = $('text').value;
      if (!text) return;
      fetch('/text', { method: 'POST', body: text }).then(function () { $('text').value = ''; });
    };

    var ws = new WebSocket('ws://' + location.host + '/');
    ws.onmessage = function (e) {
      var msg = JSON.parse(e.data);
      if (msg.a === 'send') {
        var share = JSON.parse(msg.b);
        if (share.type === 'text') {
          add('received', share.text);
        } else {
          var name = share.type === 'file' || share.type === 'folder' ? share.fileName : share.count + ' files';
          add('received', name, '/download/' + share.key);
        }
      } else if (msg.a === 'closed') {
        $('status').textContent = 'The phone stopped sharing';
      }
    };
    ws.onclose = function () { $('status').textContent = 'Disconnected'; };
  }

  function listEntries(entries) {
    (entries || []).forEach(function (f) {
      if (f.folder) {
        listEntries(f.children);
      } else if (f.name) {
        add('list', f.name.split('/').pop(), f.name.charAt(0) === '/' ? '/static' + encodeURI(f.name) : null);
      }
    });
  }

  function browseMode() {
    $('browse').hidden = false;
    fetch('/cmd/listfolder').then(function (r) { return r.json(); }).then(function (files) {
      $('status').textContent = 'Connected';
      listEntries(files.fileList);
    }, function () { $('status').textContent = 'Nothing shared'; });
  }

  fetch('/check').then(function (r) {
    if (!r.ok) throw new Error('no pc share');
    return r.json();
  }).then(pcMode, browseMode);
})();
